// Stand-in for com.applovin.sdk.AppLovinErrorCodes (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

public class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
}
