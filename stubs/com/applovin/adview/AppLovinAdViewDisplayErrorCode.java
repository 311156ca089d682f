// Stand-in for com.applovin.adview.AppLovinAdViewDisplayErrorCode (AppLovin MAX SDK, not served by the registries).
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
