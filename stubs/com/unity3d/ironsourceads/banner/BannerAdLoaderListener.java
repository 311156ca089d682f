// Stand-in for com.unity3d.ironsourceads.banner.BannerAdLoaderListener (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.banner;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerAdLoaderListener {
    void onBannerAdLoaded(BannerAdView bannerAdView);

    void onBannerAdLoadFailed(IronSourceError error);
}
