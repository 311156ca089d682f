// Stand-in for com.bytedance.sdk.openadsdk.api.init.PAGSdk (Pangle SDK, not served by the registries).
// No SDK runs here: no bidding token is ever collected.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;

public final class PAGSdk {
    private PAGSdk() {}

    public interface PAGInitCallback {
        void success();
    }

    /** Initialisation completes at once. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        callback.success();
    }

    public static void getBiddingToken(Context context, PAGBiddingRequest request, BiddingTokenCallback callback) {
        callback.onBiddingTokenCollected(null);
    }
}
