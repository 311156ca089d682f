// Stand-in for com.hyprmx.android.sdk.banner.HyprMXBannerSize (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.banner;

public class HyprMXBannerSize {
    public static final HyprMXBannerSize HyprMXAdSizeBanner = new HyprMXBannerSize();
    public static final HyprMXBannerSize HyprMXAdSizeLeaderboard = new HyprMXBannerSize();
    public static final HyprMXBannerSize HyprMXAdSizeMediumRectangle = new HyprMXBannerSize();

    private HyprMXBannerSize() {}
}
