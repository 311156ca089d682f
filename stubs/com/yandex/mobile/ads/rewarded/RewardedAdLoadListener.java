// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAdLoadListener (Yandex Mobile Ads SDK, not served by the registries).
// Load result callbacks.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

public interface RewardedAdLoadListener {
    void onAdLoaded(RewardedAd ad);
    void onAdFailedToLoad(AdRequestError error);
}
