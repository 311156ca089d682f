// Stand-in for com.facebook.ads.InterstitialAd (Audience Network SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {}

    @Override public boolean isAdInvalidated() { return false; }

    @Override public void destroy() {}

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() { return new InterstitialAdLoadConfigBuilder(); }

    public void loadAd(InterstitialLoadAdConfig config) { NoFill.post(this, config.listener); }

    public boolean show() { return false; }

    public static class InterstitialLoadAdConfig {
        InterstitialAdListener listener;
    }

    public class InterstitialAdLoadConfigBuilder {
        private final InterstitialLoadAdConfig config = new InterstitialLoadAdConfig();

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) { return this; }

        public InterstitialLoadAdConfig build() { return config; }
    }
}
