// Stand-in for com.vungle.ads.VungleAds (Vungle SDK, not served by the registries).
// No SDK runs here: no placement is known and no bid token is produced.
package com.vungle.ads;

import android.content.Context;

public final class VungleAds {
    private VungleAds() {}

    /** Initialisation completes at once: there is nothing to set up. */
    public static void init(Context context, String appId, InitializationListener listener) {
        listener.onSuccess();
    }

    public static boolean isInline(String placementId) { return false; }

    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        callback.onBidTokenError("Vungle SDK not available");
    }
}
