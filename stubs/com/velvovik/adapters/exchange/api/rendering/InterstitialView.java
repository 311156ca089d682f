// Stand-in for com.velvovik.adapters.exchange.api.rendering.InterstitialView (CAS Exchange rendering SDK, not served by the registries).
// Renders no creative: every load fails with "No bids" on the main thread, so nothing is shown.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.velvovik.adapters.exchange.api.exceptions.AdException;
import com.velvovik.adapters.exchange.configuration.AdConfiguration;
import com.velvovik.adapters.exchange.rendering.bidding.BidResponse;
import com.velvovik.adapters.exchange.rendering.bidding.InterstitialViewListener;
import com.velvovik.adapters.exchange.rendering.views.AdViewManager;
import com.velvovik.adapters.exchange.rendering.views.InterstitialManager;

public class InterstitialView {
    private final AdViewManager adViewManager = new AdViewManager();
    private final InterstitialManager interstitialManager = new InterstitialManager();
    private InterstitialViewListener listener;

    /**
     * The context is ignored, and this stub builds no view from it.
     */
    public InterstitialView(Context context) {}

    public void setInterstitialViewListener(InterstitialViewListener listener) { this.listener = listener; }

    public void setPubBackGroundOpacity(float opacity) {}

    /**
     * The configuration and bid are ignored. The failure goes to whatever listener is set when the
     * posted task runs, so calling destroyView before then means no failure is reported.
     */
    public void loadInterstitial(AdConfiguration configuration, BidResponse bid) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onViewFailed(this, AdException.noBids());
        });
    }

    public AdViewManager getAdViewManager() { return adViewManager; }

    public InterstitialManager getInterstitialManager() { return interstitialManager; }

    public void showVideo(Activity activity, AdConfiguration configuration) {}

    public void showInterstitial(Activity activity) {}

    public void destroyView() {
        listener = null;
    }
}
