// Stand-in for com.mbridge.msdk.out.MBBidNativeHandler (Mintegral SDK, not served by the registries).
// Registering views does nothing: the stand-in campaign records no impression and no click.
package com.mbridge.msdk.out;

import android.view.View;
import java.util.List;

public class MBBidNativeHandler {
    private NativeListener.NativeAdListener listener;

    public void setAdListener(NativeListener.NativeAdListener listener) { this.listener = listener; }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {}

    public void unregisterView(View view, List<View> clickableViews, Campaign campaign) {}

    public void bidRelease() { listener = null; }
}
