// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdListener (IronSource Ads SDK, not served by the registries).
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdListener {
    void onRewardedAdShown(RewardedAd rewardedAd);

    void onRewardedAdFailedToShow(RewardedAd rewardedAd, IronSourceError error);

    void onRewardedAdClicked(RewardedAd rewardedAd);

    void onUserEarnedReward(RewardedAd rewardedAd);

    void onRewardedAdDismissed(RewardedAd rewardedAd);
}
