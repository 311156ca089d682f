/*
 * Wraps a loaded Pangle rewarded ad for mediation. show registers this object as the SDK's
 * interaction listener and shows the ad in the listener's activity. The SDK's shown, clicked,
 * reward and dismissed events then go to the mediation listener.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd

class PangleRewardedAd(
    private val rewardedAd: PAGRewardedAd,
    placementId: String
) : MediationAd(24, placementId), FullScreenAd, PAGRewardedAdInteractionListener {

    override fun show(listener: MediationListener) {
        rewardedAd.setAdInteractionListener(this)
        rewardedAd.show(listener.getContextService().getActivity())
    }

    override fun onAdShowed() {
        listener?.onAdShown(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onUserEarnedReward(item: PAGRewardItem?) {
        // The reward item's contents are not read; only the fact of the reward is forwarded.
        listener?.onUserEarnedReward(this)
    }

    override fun onUserEarnedRewardFail(code: Int, message: String?) {
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }
}
