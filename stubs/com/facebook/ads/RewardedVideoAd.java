// Stand-in for com.facebook.ads.RewardedVideoAd (Audience Network SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    public RewardedVideoAd(Context context, String placementId) {}

    @Override public boolean isAdInvalidated() { return false; }

    @Override public void destroy() {}

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() { return new RewardedVideoAdLoadConfigBuilder(); }

    public void loadAd(RewardedVideoLoadAdConfig config) { NoFill.post(this, config.listener); }

    public boolean show() { return false; }

    public static class RewardedVideoLoadAdConfig {
        RewardedVideoAdListener listener;
    }

    public class RewardedVideoAdLoadConfigBuilder {
        private final RewardedVideoLoadAdConfig config = new RewardedVideoLoadAdConfig();

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            config.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) { return this; }

        public RewardedVideoLoadAdConfig build() { return config; }
    }
}
