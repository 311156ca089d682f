// Stand-in for com.yandex.mobile.ads.interstitial.InterstitialAd (Yandex Mobile Ads SDK, not served by the registries).
// A loaded full-screen ad; the stand-in loader gives a placeholder one.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);
    void show(Activity activity);
}
