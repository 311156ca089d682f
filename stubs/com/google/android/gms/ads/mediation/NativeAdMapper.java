// Stand-in for com.google.android.gms.ads.mediation.NativeAdMapper (Google Mobile Ads SDK, not served by the registries).
// The assets a mediation adapter hands over for a native ad.
package com.google.android.gms.ads.mediation;

import android.view.View;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * This stub keeps only the asset fields, while the SDK's mapper also has images, extras and
 * handleClick, recordImpression, trackViews and untrackView hooks for adapters to override.
 */
public class NativeAdMapper {
    private String headline, body, callToAction, advertiser, price, store;
    private Double starRating;
    private NativeAd.Image icon;
    private View mediaView;
    private boolean hasVideoContent, overrideClickHandling, overrideImpressionRecording;
    private float mediaContentAspectRatio;

    public final String getHeadline() { return headline; }

    public final void setHeadline(String headline) { this.headline = headline; }

    public final String getBody() { return body; }

    public final void setBody(String body) { this.body = body; }

    public final String getCallToAction() { return callToAction; }

    public final void setCallToAction(String callToAction) { this.callToAction = callToAction; }

    public final String getAdvertiser() { return advertiser; }

    public final void setAdvertiser(String advertiser) { this.advertiser = advertiser; }

    public final String getPrice() { return price; }

    public final void setPrice(String price) { this.price = price; }

    public final String getStore() { return store; }

    public final void setStore(String store) { this.store = store; }

    public final Double getStarRating() { return starRating; }

    public final void setStarRating(Double starRating) { this.starRating = starRating; }

    public final NativeAd.Image getIcon() { return icon; }

    public final void setIcon(NativeAd.Image icon) { this.icon = icon; }

    public final View getMediaView() { return mediaView; }

    public final void setMediaView(View mediaView) { this.mediaView = mediaView; }

    public final boolean hasVideoContent() { return hasVideoContent; }

    public final void setHasVideoContent(boolean hasVideoContent) { this.hasVideoContent = hasVideoContent; }

    public final float getMediaContentAspectRatio() { return mediaContentAspectRatio; }

    public final void setMediaContentAspectRatio(float ratio) { mediaContentAspectRatio = ratio; }

    public final boolean getOverrideClickHandling() { return overrideClickHandling; }

    public final void setOverrideClickHandling(boolean override) { overrideClickHandling = override; }

    public final boolean getOverrideImpressionRecording() { return overrideImpressionRecording; }

    public final void setOverrideImpressionRecording(boolean override) { overrideImpressionRecording = override; }
}
