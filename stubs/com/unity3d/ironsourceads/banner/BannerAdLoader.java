// Stand-in for com.unity3d.ironsourceads.banner.BannerAdLoader (IronSource Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.unity3d.ironsourceads.banner;

import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;

public final class BannerAdLoader {
    private BannerAdLoader() {}

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onBannerAdLoadFailed(new IronSourceError(IronSourceError.NO_FILL, "no fill")));
    }
}
