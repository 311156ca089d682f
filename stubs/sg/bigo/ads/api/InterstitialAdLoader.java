// Stand-in for sg.bigo.ads.api.InterstitialAdLoader (Bigo Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package sg.bigo.ads.api;

public class InterstitialAdLoader extends AdLoader<InterstitialAd, InterstitialAdRequest> {
    InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        super(listener);
    }

    public static class Builder {
        private AdLoadListener<InterstitialAd> listener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) { return this; }

        public InterstitialAdLoader build() { return new InterstitialAdLoader(listener); }
    }
}
