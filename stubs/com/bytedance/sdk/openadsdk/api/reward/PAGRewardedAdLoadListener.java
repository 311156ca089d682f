// Stand-in for com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGRewardedAdLoadListener extends PAGLoadListener<PAGRewardedAd> {
}
