// Stand-in for sg.bigo.ads.api.SplashAdRequest (Bigo Ads SDK, not served by the registries).
// The slot and bid to load; the stand-in loader answers every request with "no fill".
package sg.bigo.ads.api;

public class SplashAdRequest {
    public static class Builder {
        public Builder withSlotId(String slotId) { return this; }

        public Builder withBid(String bid) { return this; }

        public Builder withAppLogo(int logo) { return this; }

        public Builder withAppName(String name) { return this; }

        public SplashAdRequest build() { return new SplashAdRequest(); }
    }
}
