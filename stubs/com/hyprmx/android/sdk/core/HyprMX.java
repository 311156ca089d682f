// Stand-in for com.hyprmx.android.sdk.core.HyprMX (HyprMX SDK, not served by the registries).
// Initialisation completes at once; its placements never have an ad.
package com.hyprmx.android.sdk.core;

import android.content.Context;
import com.hyprmx.android.sdk.placement.Placement;

public final class HyprMX {
    private HyprMX() {}

    public static void initialize(Context context, String distributorId, HyprMXIf.HyprMXInitializationListener listener) {
        listener.initializationComplete();
    }

    public static Placement getPlacement(String placementName) {
        return new Placement(placementName);
    }
}
