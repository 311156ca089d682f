// Stand-in for com.bytedance.sdk.openadsdk.api.PAGLoadListener (Pangle SDK, not served by the registries).
// Load result callbacks.
package com.bytedance.sdk.openadsdk.api;

public interface PAGLoadListener<T> {
    void onAdLoaded(T ad);
    void onError(int code, String message);
}
