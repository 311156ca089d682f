/*
 * Passes the result of one rewarded ad load to its screen request. A loaded ad is wrapped in
 * PangleRewardedAd, and a null ad or an error code becomes a failure.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus

internal class RewardedLoadListener(
    private var callback: MediationScreenAdRequest?
) : PAGRewardedAdLoadListener {

    override fun onAdLoaded(ad: PAGRewardedAd?) {
        val request = callback ?: return
        // The request is cleared before it is answered, so any later load or error callback does
        // nothing and the request is answered once.
        callback = null
        if (ad == null) {
            request.onFailure(AdStatus.NO_FILL)
            return
        }
        request.checkAd(ad)

        request.onAdLoaded(PangleRewardedAd(ad, request.unitId))
    }

    override fun onError(code: Int, message: String?) {
        callback?.failLoad(code, message)
        callback = null
    }
}
