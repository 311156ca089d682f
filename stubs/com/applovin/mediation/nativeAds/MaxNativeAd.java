// Stand-in for com.applovin.mediation.nativeAds.MaxNativeAd (AppLovin MAX SDK, not served by the registries).
// A native ad an adapter hands to MAX, built from its assets.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

public class MaxNativeAd {
    public MaxNativeAd(Builder builder) {}

    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) { return false; }

    public boolean isContainerClickable() { return false; }

    public boolean shouldPrepareViewForInteractionOnMainThread() { return true; }

    /**
     * Each setter drops its value and returns this, so the built ad keeps no assets; the SDK
     * builder stores them for the ad's getters.
     */
    public static class Builder {
        public Builder setTitle(String title) { return this; }

        public Builder setAdvertiser(String advertiser) { return this; }

        public Builder setBody(String body) { return this; }

        public Builder setCallToAction(String callToAction) { return this; }

        public Builder setIcon(MaxNativeAdImage icon) { return this; }

        public Builder setMainImage(MaxNativeAdImage mainImage) { return this; }

        public Builder setOptionsView(View optionsView) { return this; }

        public Builder setMediaView(View mediaView) { return this; }

        public Builder setMediaContentAspectRatio(float aspectRatio) { return this; }

        public Builder setStarRating(Double starRating) { return this; }
    }

    public static class MaxNativeAdImage {
        public MaxNativeAdImage(Drawable drawable) {}

        public MaxNativeAdImage(Uri uri) {}
    }
}
