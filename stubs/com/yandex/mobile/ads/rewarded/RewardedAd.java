// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAd (Yandex Mobile Ads SDK, not served by the registries).
// A loaded full-screen ad; never produced here, since every load ends in "no fill".
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public interface RewardedAd {
    void setAdEventListener(RewardedAdEventListener listener);
    void show(Activity activity);
}
