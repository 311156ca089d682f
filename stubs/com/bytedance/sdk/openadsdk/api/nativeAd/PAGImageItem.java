// Stand-in for com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem (Pangle SDK, not served by the registries).
// An image asset of a native ad.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGImageItem {
    String getImageUrl();
}
