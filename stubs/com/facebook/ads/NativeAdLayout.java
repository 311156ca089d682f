// Stand-in for com.facebook.ads.NativeAdLayout (Audience Network SDK, not served by the registries).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) { super(context); }
}
