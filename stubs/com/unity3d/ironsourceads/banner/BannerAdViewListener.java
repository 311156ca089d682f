// Stand-in for com.unity3d.ironsourceads.banner.BannerAdViewListener (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {
    void onBannerAdShown(BannerAdView bannerAdView);

    void onBannerAdClicked(BannerAdView bannerAdView);
}
