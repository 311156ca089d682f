// Stand-in for com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.placement;

public interface HyprMXPlacementExpiryListener {
    void onAdExpired(Placement placement);
}
