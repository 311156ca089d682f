// Stand-in for com.vungle.ads.NativeAd (Vungle SDK, not served by the registries).
// Every load ends in "no fill", so the assets stay empty and nothing is registered.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vungle.ads.internal.ui.view.MediaView;
import java.util.Collection;

public class NativeAd extends BaseAd {
    private int adOptionsPosition;

    public NativeAd(Context context, String placementId) {}

    public int getAdOptionsPosition() { return adOptionsPosition; }

    public void setAdOptionsPosition(int position) { adOptionsPosition = position; }

    public String getAdTitle() { return ""; }

    public String getAdBodyText() { return ""; }

    public boolean hasCallToAction() { return false; }

    public String getAdCallToActionText() { return ""; }

    public Double getAdStarRating() { return null; }

    public String getAdSponsoredText() { return ""; }

    public String getAppIcon() { return ""; }

    public float getMediaAspectRatio() { return 0f; }

    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView adIconView,
                                           Collection<View> clickableViews) {}

    public void unregisterView() {}

    public void performCTA() {}
}
