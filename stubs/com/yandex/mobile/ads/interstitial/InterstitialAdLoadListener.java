// Stand-in for com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener (Yandex Mobile Ads SDK, not served by the registries).
// Load result callbacks.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdLoadListener {
    void onAdLoaded(InterstitialAd ad);
    void onAdFailedToLoad(AdRequestError error);
}
