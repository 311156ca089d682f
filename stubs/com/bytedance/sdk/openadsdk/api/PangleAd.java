// Stand-in for com.bytedance.sdk.openadsdk.api.PangleAd (Pangle SDK, not served by the registries).
// What every loaded Pangle ad offers; never produced here, since no ad is ever served.
package com.bytedance.sdk.openadsdk.api;

public interface PangleAd {
    Object getExtraInfo(String key);
}
