// Stand-in for com.yandex.mobile.ads.interstitial.InterstitialAdLoader (Yandex Mobile Ads SDK, not served by the registries).
// A load gives a placeholder interstitial (see NoFill for "no fill").
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.NoFill;
import com.yandex.mobile.ads.common.PlaceholderAd;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {}

    public void setAdLoadListener(InterstitialAdLoadListener listener) { this.listener = listener; }

    /**
     * The configuration is ignored, so any ad unit loads the same placeholder.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        NoFill.answer(() -> {
            if (listener != null) listener.onAdLoaded(new Placeholder());
        }, error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }

    private static final class Placeholder implements InterstitialAd {
        private InterstitialAdEventListener events;

        @Override
        public void setAdEventListener(InterstitialAdEventListener listener) { events = listener; }

        @Override
        public void show(android.app.Activity activity) {
            // onAdShown and onAdImpression both run as soon as the dialog opens, and
            // onAdFailedToShow is never called.
            PlaceholderAd.show(activity, () -> {
                if (events != null) events.onAdShown();
                if (events != null) events.onAdImpression(new ImpressionData() {});
            }, () -> {
                if (events != null) events.onAdClicked();
            }, () -> {
                if (events != null) events.onAdDismissed();
            });
        }
    }
}
