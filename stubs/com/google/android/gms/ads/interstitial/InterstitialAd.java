// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK, not served by the registries).
// A loaded full-screen ad: every load gives the stand-in's placeholder, shown over the activity.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Placeholder;

public class InterstitialAd extends Placeholder.FullScreen {
    private InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Placeholder.post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        Placeholder.show(activity, getFullScreenContentCallback(), null);
    }
}
