// Stand-in for com.unity3d.ironsourceads.AdSize (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize banner() { return new AdSize(320, 50); }

    public static AdSize large() { return new AdSize(320, 90); }

    public static AdSize mediumRectangle() { return new AdSize(300, 250); }
}
