// Stand-in for sg.bigo.ads.api.BannerAdRequest (Bigo Ads SDK, not served by the registries).
// The slot and bid to load; the stand-in loader answers every request with "no fill".
package sg.bigo.ads.api;

public class BannerAdRequest {
    public static class Builder {
        public Builder withSlotId(String slotId) { return this; }

        public Builder withBid(String bid) { return this; }

        public Builder withAdSizes(AdSize... sizes) { return this; }

        public BannerAdRequest build() { return new BannerAdRequest(); }
    }
}
