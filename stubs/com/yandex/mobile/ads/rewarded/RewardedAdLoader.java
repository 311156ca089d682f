// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAdLoader (Yandex Mobile Ads SDK, not served by the registries).
// A load gives a placeholder rewarded ad, which grants its reward once it is shown (see NoFill for "no fill").
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.NoFill;
import com.yandex.mobile.ads.common.PlaceholderAd;

public class RewardedAdLoader {
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {}

    public void setAdLoadListener(RewardedAdLoadListener listener) { this.listener = listener; }

    public void loadAd(AdRequestConfiguration configuration) {
        NoFill.answer(() -> {
            if (listener != null) listener.onAdLoaded(new Placeholder());
        }, error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }

    private static final class Placeholder implements RewardedAd {
        private RewardedAdEventListener events;

        @Override
        public void setAdEventListener(RewardedAdEventListener listener) { events = listener; }

        @Override
        public void show(android.app.Activity activity) {
            PlaceholderAd.show(activity, () -> {
                if (events != null) events.onAdShown();
                if (events != null) events.onAdImpression(new ImpressionData() {});
                // The reward is granted the moment the dialog opens, whereas the SDK grants it
                // only once the ad has been watched through.
                if (events != null) events.onRewarded(new Reward() {});
            }, () -> {
                if (events != null) events.onAdClicked();
            }, () -> {
                if (events != null) events.onAdDismissed();
            });
        }
    }
}
