// Stand-in for com.yandex.mobile.ads.interstitial.InterstitialAd (Yandex Mobile Ads SDK, not served by the registries).
// A loaded full-screen ad; never produced here, since every load ends in "no fill".
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);
    void show(Activity activity);
}
