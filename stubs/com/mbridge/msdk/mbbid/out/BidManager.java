// Stand-in for com.mbridge.msdk.mbbid.out.BidManager (Mintegral SDK, not served by the registries).
// Every bid ends in "has no bid" on the main thread.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;

public class BidManager {
    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) { this.params = params; }

    public void setBidListener(BidListennning listener) { this.listener = listener; }

    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFailed("has no bid");
        });
    }
}
