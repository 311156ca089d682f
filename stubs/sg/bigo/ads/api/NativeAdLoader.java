// Stand-in for sg.bigo.ads.api.NativeAdLoader (Bigo Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package sg.bigo.ads.api;

public class NativeAdLoader extends AdLoader<NativeAd, NativeAdRequest> {
    NativeAdLoader(AdLoadListener<NativeAd> listener) {
        super(listener);
    }

    public static class Builder {
        private AdLoadListener<NativeAd> listener;

        public Builder withAdLoadListener(AdLoadListener<NativeAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) { return this; }

        public NativeAdLoader build() { return new NativeAdLoader(listener); }
    }
}
