// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK, not served by the registries).
// A loaded full-screen ad: every load gives the stand-in's placeholder, shown over the activity. Its
// reward is granted when it is shown.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.Placeholder;

public class RewardedAd extends Placeholder.FullScreen {
    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Placeholder.post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Placeholder.show(activity, getFullScreenContentCallback(), () -> listener.onUserEarnedReward(new RewardItem() {}));
    }
}
