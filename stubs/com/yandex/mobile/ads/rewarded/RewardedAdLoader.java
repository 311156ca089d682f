// Stand-in for com.yandex.mobile.ads.rewarded.RewardedAdLoader (Yandex Mobile Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.NoFill;

public class RewardedAdLoader {
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {}

    public void setAdLoadListener(RewardedAdLoadListener listener) { this.listener = listener; }

    public void loadAd(AdRequestConfiguration configuration) {
        NoFill.post(() -> {
            if (listener != null) listener.onAdFailedToLoad(NoFill.error());
        });
    }
}
