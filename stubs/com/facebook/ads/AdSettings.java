// Stand-in for com.facebook.ads.AdSettings (Audience Network SDK, not served by the registries).
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {}

    public static void setTestMode(boolean testMode) {}
}
