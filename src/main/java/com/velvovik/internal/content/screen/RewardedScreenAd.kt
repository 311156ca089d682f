package com.velvovik.internal.content.screen

import android.content.Context
import com.velvovik.internal.content.AdImpressionTracker
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.OnRewardEarnedListener

/**
 * Rewarded ad of a CAS ID. Shows reach the screen listener from ScreenAd; here clicks and show
 * errors do.
 */
internal class RewardedScreenAd(context: Context, casId: String) : ScreenAd(context, casId, AdFormat.REWARDED) {

    /** Told when the user has earned the reward of the shown ad. */
    var rewardListener: OnRewardEarnedListener? = null

    override fun onUserEarnedReward(ad: MediationAd) {
        val impression = tracker ?: return
        rewardListener?.onUserEarnedReward(impression)
    }

    /** The shown impression was already reported by onAdShown. */
    override fun onAdImpressionInternal(impression: AdImpressionTracker) {
    }

    override fun onAdClickedInternal(ad: MediationAd) {
        val impression = tracker ?: return
        getScreenAdListener()?.onAdClicked(impression)
    }

    override fun onAdErrorInternal(ad: MediationAd, error: AdStatus) {
        reportShowFailure(ad, error)
    }
}
