// Stand-in for com.unity3d.mediation.banner.LevelPlayBannerAdView (IronSource LevelPlay SDK, not served by the
// registries). An empty view: every load ends in "no fill" on the main thread.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(LevelPlayAdError.noFill(adUnitId));
        });
    }

    public void pauseAutoRefresh() {}

    /**
     * This stub only drops the listener, so a load still pending on the main thread finds none and
     * reports nothing; the SDK's destroy also releases the banner itself.
     */
    public void destroy() { listener = null; }

    public static class Config {
        private final LevelPlayAdSize adSize;
        private final Double bidFloor;

        private Config(LevelPlayAdSize adSize, Double bidFloor) {
            this.adSize = adSize;
            this.bidFloor = bidFloor;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
            private Double bidFloor;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() { return new Config(adSize, bidFloor); }
        }
    }
}
