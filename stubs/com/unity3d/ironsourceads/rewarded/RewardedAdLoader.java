// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdLoader (IronSource Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.unity3d.ironsourceads.rewarded;

import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;

public final class RewardedAdLoader {
    private RewardedAdLoader() {}

    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onRewardedAdLoadFailed(new IronSourceError(IronSourceError.NO_FILL, "no fill")));
    }
}
