// Stand-in for com.hyprmx.android.sdk.placement.Placement (HyprMX SDK, not served by the registries).
// Every load reports on the main thread that no ad is available; nothing is ever shown.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

public class Placement {
    public Placement(String name) {}

    public void loadAd(HyprMXLoadAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(false));
    }

    public void loadAd(String bidResponse, HyprMXLoadAdListener listener) { loadAd(listener); }

    public boolean isAdAvailable() { return false; }

    public void showAd(HyprMXShowListener listener) {}

    public void setPlacementExpiryListener(HyprMXPlacementExpiryListener listener) {}
}
