// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin MAX SDK, not served by the registries).
// No SDK runs here: the ad service never serves an ad.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** Nothing to set up: the instance is ready at once. */
    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public AppLovinAdService getAdService() { return adService; }

    public AppLovinSdkSettings getSettings() { return settings; }
}
