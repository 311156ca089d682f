// Stand-in for com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.open;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener;

public interface PAGAppOpenAdInteractionListener extends PAGAdInteractionListener {}
