// Stand-in for com.yandex.mobile.ads.common.AdRequest (Yandex Mobile Ads SDK, not served by the registries).
// A banner request with targeting parameters.
package com.yandex.mobile.ads.common;

import java.util.Map;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder setParameters(Map<String, String> parameters) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
