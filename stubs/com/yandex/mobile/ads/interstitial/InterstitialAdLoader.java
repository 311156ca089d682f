// Stand-in for com.yandex.mobile.ads.interstitial.InterstitialAdLoader (Yandex Mobile Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.NoFill;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {}

    public void setAdLoadListener(InterstitialAdLoadListener listener) { this.listener = listener; }

    public void loadAd(AdRequestConfiguration configuration) {
        NoFill.post(() -> {
            if (listener != null) listener.onAdFailedToLoad(NoFill.error());
        });
    }
}
