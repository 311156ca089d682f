// Stand-in for com.facebook.ads.AdView (Audience Network SDK, not served by the registries).
// Every load ends in "no fill" on the main thread; the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override public boolean isAdInvalidated() { return false; }

    @Override public void destroy() {}

    public AdViewLoadConfigBuilder buildLoadAdConfig() { return new AdViewLoadConfigBuilder(); }

    public void loadAd(AdViewLoadConfig config) { NoFill.post(this, config.listener); }

    public static class AdViewLoadConfig {
        AdListener listener;
    }

    public class AdViewLoadConfigBuilder {
        private final AdViewLoadConfig config = new AdViewLoadConfig();

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            config.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) { return this; }

        public AdViewLoadConfig build() { return config; }
    }
}
