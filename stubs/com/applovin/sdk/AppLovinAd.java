// Stand-in for com.applovin.sdk.AppLovinAd (AppLovin MAX SDK, not served by the registries).
// A loaded ad; never produced here.
package com.applovin.sdk;

public interface AppLovinAd {
}
