// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served by the registries).
// The request options are accepted and dropped: no request is ever sent.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {}

    public static class Builder {
        public Builder addKeyword(String keyword) { return this; }

        public Builder setContentUrl(String contentUrl) { return this; }

        public Builder setAdString(String adString) { return this; }

        public Builder setRequestAgent(String requestAgent) { return this; }

        public Builder setHttpTimeoutMillis(int millis) { return this; }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) { return this; }

        public AdRequest build() { return new AdRequest(this); }
    }
}
