// Stand-in for com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener (Pangle SDK, not served by the registries).
// Events of a shown ad.
package com.bytedance.sdk.openadsdk.api;

public interface PAGAdInteractionListener {
    void onAdShowed();
    void onAdClicked();
    void onAdDismissed();
}
