// Stand-in for com.ironsource.mediationsdk.ISBannerSize (IronSource SDK, not served by the registries).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    /**
     * Kept only; this stub has none of IronSource's getWidth or getHeight.
     */
    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
