// Stand-in for com.velvovik.adapters.exchange.api.rendering.BannerView (CAS Exchange rendering SDK, not served by the registries).
// Renders no creative: every load fails with "No bids" on the main thread.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.velvovik.adapters.exchange.api.exceptions.AdException;
import com.velvovik.adapters.exchange.configuration.AdConfiguration;
import com.velvovik.adapters.exchange.rendering.bidding.BannerViewListener;
import com.velvovik.adapters.exchange.rendering.bidding.BidResponse;

public class BannerView extends FrameLayout {
    public BannerView(Context context, AdConfiguration configuration) {
        super(context);
    }

    public void setActivityForVideo(Activity activity) {}

    public void loadBanner(BidResponse bid, BannerViewListener listener, Object extras) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onBannerFailed(AdException.noBids()));
    }

    public void destroyBanner() {
        removeAllViews();
    }
}
