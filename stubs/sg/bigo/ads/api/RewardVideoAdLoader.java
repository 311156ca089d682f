// Stand-in for sg.bigo.ads.api.RewardVideoAdLoader (Bigo Ads SDK, not served by the registries).
// Every load ends in "no fill" on the main thread.
package sg.bigo.ads.api;

public class RewardVideoAdLoader extends AdLoader<RewardVideoAd, RewardVideoAdRequest> {
    RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) {
        super(listener);
    }

    public static class Builder {
        private AdLoadListener<RewardVideoAd> listener;

        public Builder withAdLoadListener(AdLoadListener<RewardVideoAd> listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) { return this; }

        public RewardVideoAdLoader build() { return new RewardVideoAdLoader(listener); }
    }
}
