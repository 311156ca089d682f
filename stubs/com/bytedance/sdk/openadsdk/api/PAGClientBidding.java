// Stand-in for com.bytedance.sdk.openadsdk.api.PAGClientBidding (Pangle SDK, not served by the registries).
// Win and loss notices of a client-side bid.
package com.bytedance.sdk.openadsdk.api;

public interface PAGClientBidding {
    void win(Double auctionPrice);
    void loss(Double auctionPrice, String lossReason, String winBidder);
}
