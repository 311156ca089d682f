// Stand-in for com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.init;

public interface BiddingTokenCallback {
    void onBiddingTokenCollected(String token);
}
