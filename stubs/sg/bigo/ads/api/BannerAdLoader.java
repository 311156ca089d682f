// Stand-in for sg.bigo.ads.api.BannerAdLoader (Bigo Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package sg.bigo.ads.api;

public class BannerAdLoader extends AdLoader<BannerAd, BannerAdRequest> {
    BannerAdLoader(AdLoadListener<BannerAd> listener) {
        super(listener);
    }

    public static class Builder {
        private AdLoadListener<BannerAd> listener;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) { return this; }

        public BannerAdLoader build() { return new BannerAdLoader(listener); }
    }
}
