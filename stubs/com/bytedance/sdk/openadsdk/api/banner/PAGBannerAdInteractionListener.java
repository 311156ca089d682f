// Stand-in for com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener;

public interface PAGBannerAdInteractionListener extends PAGAdInteractionListener {}
