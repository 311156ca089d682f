// Stand-in for com.applovin.sdk.AppLovinAdClickListener (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
