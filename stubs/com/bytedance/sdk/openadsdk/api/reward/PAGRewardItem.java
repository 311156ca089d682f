// Stand-in for com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem (Pangle SDK, not served by the registries).
// The reward a rewarded ad grants.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardItem {
}
