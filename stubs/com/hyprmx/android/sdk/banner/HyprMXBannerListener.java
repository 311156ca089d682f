// Stand-in for com.hyprmx.android.sdk.banner.HyprMXBannerListener (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.banner;

public interface HyprMXBannerListener {
    void onAdClicked(HyprMXBannerView adView);
    void onAdOpened(HyprMXBannerView adView);
    void onAdClosed(HyprMXBannerView adView);
    void onAdLeftApplication(HyprMXBannerView adView);
    void onAdImpression(HyprMXBannerView adView);
}
