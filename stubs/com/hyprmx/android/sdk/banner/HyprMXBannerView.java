// Stand-in for com.hyprmx.android.sdk.banner.HyprMXBannerView (HyprMX SDK, not served by the registries).
// Every load reports on the main thread that no ad is available; the view stays empty.
package com.hyprmx.android.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener;

public class HyprMXBannerView extends FrameLayout {
    private HyprMXBannerListener listener;

    public HyprMXBannerView(Context context, AttributeSet attrs, String placementName, HyprMXBannerSize adSize) {
        super(context, attrs);
    }

    public HyprMXBannerListener getListener() { return listener; }

    public void setListener(HyprMXBannerListener listener) { this.listener = listener; }

    public void loadAd(HyprMXLoadAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(false));
    }

    public void loadAd(String bidResponse, HyprMXLoadAdListener listener) { loadAd(listener); }

    public void destroy() {}
}
