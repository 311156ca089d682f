// Stand-in for sg.bigo.ads.api.AdConfig (Bigo Ads SDK, not served by the registries).
package sg.bigo.ads.api;

public class AdConfig {
    private AdConfig() {}

    public static class Builder {
        public Builder setAppId(String appId) { return this; }

        public AdConfig build() { return new AdConfig(); }
    }
}
