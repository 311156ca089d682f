// Stand-in for sg.bigo.ads.api.NativeAdRequest (Bigo Ads SDK, not served by the registries).
// The slot and bid to load; the stand-in loader answers every request with "no fill".
package sg.bigo.ads.api;

public class NativeAdRequest {
    public static class Builder {
        public Builder withSlotId(String slotId) { return this; }

        public Builder withBid(String bid) { return this; }

        public NativeAdRequest build() { return new NativeAdRequest(); }
    }
}
