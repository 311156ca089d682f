// Stand-in for com.applovin.sdk.AppLovinAdDisplayListener (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
