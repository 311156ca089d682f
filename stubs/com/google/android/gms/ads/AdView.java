// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not served by the registries).
// A banner view that loads the stand-in's placeholder: loaded, an impression once it is on
// screen, a click when tapped.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public AdSize getAdSize() { return adSize; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdListener getAdListener() { return adListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    /**
     * Always null in this stub, even after a load, while the SDK gives the loaded ad's response
     * information.
     */
    public ResponseInfo getResponseInfo() { return null; }

    private boolean impression;

    public void loadAd(AdRequest request) {
        Placeholder.post(() -> {
            removeAllViews();
            addView(Placeholder.createView(getContext(), v -> {
                if (adListener != null) adListener.onAdClicked();
            }));
            impression = false;
            if (adListener != null) adListener.onAdLoaded();
            if (isAttachedToWindow()) onAttachedToWindow();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!impression && getChildCount() > 0 && adListener != null) {
            impression = true;
            adListener.onAdImpression();
        }
    }

    /**
     * This stub only drops the listener, while the SDK's destroy also releases the banner's ad.
     */
    public void destroy() { adListener = null; }
}
