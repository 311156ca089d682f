// Stand-in for com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener (HyprMX SDK, not served by the registries).
package com.hyprmx.android.sdk.placement;

public interface HyprMXRewardedShowListener extends HyprMXShowListener {
    void onAdRewarded(Placement placement, String rewardName, int rewardValue);
}
