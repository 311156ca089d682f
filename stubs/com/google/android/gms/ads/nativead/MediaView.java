// Stand-in for com.google.android.gms.ads.nativead.MediaView (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public void setMediaContent(MediaContent mediaContent) {}

    public void setImageScaleType(ImageView.ScaleType scaleType) {}
}
