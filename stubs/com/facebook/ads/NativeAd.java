// Stand-in for com.facebook.ads.NativeAd (Audience Network SDK, not served by the registries).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import java.util.List;

/**
 * Registering views does nothing here; the SDK tracks clicks through them.
 */
public class NativeAd extends NativeAdBase {
    public enum AdCreativeType { UNKNOWN, IMAGE, VIDEO, CAROUSEL }

    public NativeAd(Context context, String placementId) {}

    public float getAspectRatio() { return 0f; }

    public AdCreativeType getAdCreativeType() { return AdCreativeType.UNKNOWN; }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView,
                                           List<View> clickableViews) {}
}
