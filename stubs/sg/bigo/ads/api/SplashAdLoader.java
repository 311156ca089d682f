// Stand-in for sg.bigo.ads.api.SplashAdLoader (Bigo Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package sg.bigo.ads.api;

public class SplashAdLoader extends AdLoader<SplashAd, SplashAdRequest> {
    SplashAdLoader(AdLoadListener<SplashAd> listener) {
        super(listener);
    }

    public static class Builder {
        private AdLoadListener<SplashAd> listener;

        public Builder withAdLoadListener(AdLoadListener<SplashAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) { return this; }

        public SplashAdLoader build() { return new SplashAdLoader(listener); }
    }
}
