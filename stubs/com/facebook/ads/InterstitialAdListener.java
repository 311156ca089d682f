// Stand-in for com.facebook.ads.InterstitialAdListener (Audience Network SDK, not served by the registries).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);
    void onInterstitialDismissed(Ad ad);
}
