// Stand-in for com.yandex.mobile.ads.common.AdRequestConfiguration (Yandex Mobile Ads SDK, not served by the registries).
// A full-screen ad request for one ad unit id.
package com.yandex.mobile.ads.common;

import java.util.Map;

public class AdRequestConfiguration {
    private AdRequestConfiguration() {}

    public static class Builder {
        public Builder(String adUnitId) {}

        public Builder setParameters(Map<String, String> parameters) { return this; }

        public AdRequestConfiguration build() { return new AdRequestConfiguration(); }
    }
}
