// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAdEventListener (Yandex Mobile Ads SDK, not served by the registries).
// Show callbacks.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onAdShown();
    void onAdFailedToShow(AdError adError);
    void onAdDismissed();
    void onAdClicked();
    void onAdImpression(ImpressionData data);
    void onRewarded(Reward reward);
}
