// Stand-in for com.google.android.gms.ads.nativead.NativeAdView (Google Mobile Ads SDK, not served by the registries).
// The container a native ad's asset views are registered with.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, advertiserView, storeView, priceView,
            starRatingView, imageView;
    private AdChoicesView adChoicesView;
    private MediaView mediaView;

    public NativeAdView(Context context) { super(context); }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public View getStoreView() { return storeView; }

    public void setStoreView(View view) { storeView = view; }

    public View getPriceView() { return priceView; }

    public void setPriceView(View view) { priceView = view; }

    public View getStarRatingView() { return starRatingView; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public View getImageView() { return imageView; }

    public void setImageView(View view) { imageView = view; }

    public AdChoicesView getAdChoicesView() { return adChoicesView; }

    public void setAdChoicesView(AdChoicesView view) { adChoicesView = view; }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView view) { mediaView = view; }

    /**
     * Does nothing in this stub, while the SDK registers the ad with this view and its asset views
     * to track impressions and clicks.
     */
    public void setNativeAd(NativeAd nativeAd) {}
}
