// Stand-in for com.unity3d.mediation.interstitial.LevelPlayInterstitialAd (IronSource LevelPlay SDK, not served by the
// registries). Every load ends in "no fill" on the main thread; nothing is ever shown.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.mediation.LevelPlayAdError;

public class LevelPlayInterstitialAd {
    private final String adUnitId;
    private final Config config;
    private LevelPlayInterstitialAdListener listener;

    public LevelPlayInterstitialAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(LevelPlayAdError.noFill(adUnitId));
        });
    }

    /**
     * In this stub, nothing happens and no listener is called; the SDK shows a loaded ad or
     * reports a display failure to the listener.
     */
    public void showAd(Activity activity) {}

    public static class Config {
        private final Double bidFloor;

        private Config(Double bidFloor) { this.bidFloor = bidFloor; }

        public static class Builder {
            private Double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() { return new Config(bidFloor); }
        }
    }
}
