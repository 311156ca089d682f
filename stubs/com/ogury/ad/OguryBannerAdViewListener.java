// Stand-in for com.ogury.ad.OguryBannerAdViewListener (Ogury SDK, not served by the registries).
package com.ogury.ad;

public interface OguryBannerAdViewListener {
    void onAdLoaded(OguryBannerAdView ad);
    void onAdImpression(OguryBannerAdView ad);
    void onAdClicked(OguryBannerAdView ad);
    void onAdClosed(OguryBannerAdView ad);
    void onAdError(OguryBannerAdView ad, OguryAdError error);
}
