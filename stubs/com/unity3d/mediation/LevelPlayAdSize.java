// Stand-in for com.unity3d.mediation.LevelPlayAdSize (IronSource LevelPlay SDK, not served by the registries).
package com.unity3d.mediation;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50, "BANNER", false, null);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize(320, 90, "LARGE", false, null);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE =
            new LevelPlayAdSize(300, 250, "MEDIUM_RECTANGLE", false, null);

    /**
     * This stub has no getters, so a size's width and height cannot be read back.
     */
    private final int width;
    private final int height;
    private final String description;
    private final boolean adaptive;
    private final LevelPlayAdSize fallback;

    public LevelPlayAdSize(int width, int height, String description, boolean adaptive, LevelPlayAdSize fallback) {
        this.width = width;
        this.height = height;
        this.description = description;
        this.adaptive = adaptive;
        this.fallback = fallback;
    }
}
