// Stand-in for com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
    public PAGBannerRequest(PAGBannerSize size) {}
}
