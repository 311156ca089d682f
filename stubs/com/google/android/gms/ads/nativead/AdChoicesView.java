// Stand-in for com.google.android.gms.ads.nativead.AdChoicesView (Google Mobile Ads SDK, not served by the registries).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) { super(context); }
}
