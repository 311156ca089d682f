// Stand-in for com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest (Pangle SDK, not served by the registries).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {}
