// Stand-in for com.google.android.gms.ads.MediaContent (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    float getAspectRatio();

    boolean hasVideoContent();

    Drawable getMainImage();
}
