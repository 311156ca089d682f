// Stand-in for com.vungle.ads.BidTokenCallback (Vungle SDK, not served by the registries).
package com.vungle.ads;

public interface BidTokenCallback {
    void onBidTokenCollected(String bidToken);
    void onBidTokenError(String errorMessage);
}
