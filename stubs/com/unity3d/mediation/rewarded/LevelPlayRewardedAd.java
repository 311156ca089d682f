// Stand-in for com.unity3d.mediation.rewarded.LevelPlayRewardedAd (IronSource LevelPlay SDK, not served by the
// registries). Every load ends in "no fill" on the main thread; nothing is ever shown.
package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.mediation.LevelPlayAdError;

public class LevelPlayRewardedAd {
    private final String adUnitId;
    private final Config config;
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
        // The config, and so any bid floor, is kept but never read here, whereas the LevelPlay SDK
        // applies it to its ad requests.
        this.config = config;
    }

    public void setListener(LevelPlayRewardedAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(LevelPlayAdError.noFill(adUnitId));
        });
    }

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
