// Stand-in for com.facebook.ads.AdOptionsView (Audience Network SDK, not served by the registries).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconSizeDp(int iconSizeDp) {}

    public void setSingleIcon(boolean singleIcon) {}
}
