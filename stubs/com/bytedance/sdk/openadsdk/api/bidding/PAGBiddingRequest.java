// Stand-in for com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest (Pangle SDK, not served by the registries).
// What a bidding token is asked for.
package com.bytedance.sdk.openadsdk.api.bidding;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

public class PAGBiddingRequest {
    public void setSlotId(String slotId) {}

    public void setAdxId(String adxId) {}

    public void setBannerSize(PAGBannerSize size) {}
}
