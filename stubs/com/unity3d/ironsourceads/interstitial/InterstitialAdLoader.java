// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdLoader (IronSource Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.unity3d.ironsourceads.interstitial;

import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;

public final class InterstitialAdLoader {
    private InterstitialAdLoader() {}

    public static void loadAd(InterstitialAdRequest request, InterstitialAdLoaderListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.NO_FILL, "no fill")));
    }
}
