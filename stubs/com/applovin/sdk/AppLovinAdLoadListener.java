// Stand-in for com.applovin.sdk.AppLovinAdLoadListener (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
