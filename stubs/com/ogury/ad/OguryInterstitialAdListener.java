// Stand-in for com.ogury.ad.OguryInterstitialAdListener (Ogury SDK, not served by the registries).
package com.ogury.ad;

public interface OguryInterstitialAdListener {
    void onAdLoaded(OguryInterstitialAd ad);
    void onAdImpression(OguryInterstitialAd ad);
    void onAdClicked(OguryInterstitialAd ad);
    void onAdClosed(OguryInterstitialAd ad);
    void onAdError(OguryInterstitialAd ad, OguryAdError error);
}
