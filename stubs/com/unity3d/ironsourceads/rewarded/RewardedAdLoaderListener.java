// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdLoaderListener {
    void onRewardedAdLoaded(RewardedAd rewardedAd);

    void onRewardedAdLoadFailed(IronSourceError error);
}
