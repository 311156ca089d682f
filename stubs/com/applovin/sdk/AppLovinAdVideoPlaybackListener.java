// Stand-in for com.applovin.sdk.AppLovinAdVideoPlaybackListener (AppLovin MAX SDK, not served by the registries).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
