// Stand-in for com.vungle.ads.VungleAdSize (Vungle SDK, not served by the registries).
package com.vungle.ads;

public class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);
    public static final VungleAdSize BANNER_LEADERBOARD = new VungleAdSize(728, 90);
    public static final VungleAdSize MREC = new VungleAdSize(300, 250);

    /**
     * Drops both sizes; the Vungle SDK keeps them.
     */
    private VungleAdSize(int width, int height) {}

    public static VungleAdSize getAdSizeWithWidthAndHeight(int width, int height) {
        return new VungleAdSize(width, height);
    }
}
