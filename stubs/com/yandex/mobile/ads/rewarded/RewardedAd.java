// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAd (Yandex Mobile Ads SDK, not served by the registries).
// A loaded full-screen ad; the stand-in loader gives a placeholder one.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public interface RewardedAd {
    void setAdEventListener(RewardedAdEventListener listener);
    void show(Activity activity);
}
