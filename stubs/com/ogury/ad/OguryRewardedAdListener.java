// Stand-in for com.ogury.ad.OguryRewardedAdListener (Ogury SDK, not served by the registries).
package com.ogury.ad;

public interface OguryRewardedAdListener {
    void onAdLoaded(OguryRewardedAd ad);
    void onAdImpression(OguryRewardedAd ad);
    void onAdClicked(OguryRewardedAd ad);
    void onAdClosed(OguryRewardedAd ad);
    void onAdError(OguryRewardedAd ad, OguryAdError error);
    void onAdRewarded(OguryRewardedAd ad, OguryReward reward);
}
