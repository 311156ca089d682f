// Stand-in for com.hyprmx.android.sdk.placement.HyprMXLoadAdListener (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.placement;

public interface HyprMXLoadAdListener {
    void onAdLoaded(boolean isAdAvailable);
}
