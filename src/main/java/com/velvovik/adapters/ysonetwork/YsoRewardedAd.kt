/*
 * Shows a YSO Network rewarded ad and reuses all of YsoInterstitialAd's load and callback
 * handling, whose onClose grants the reward when a close is both completed and rewarded.
 */
package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.ysocorp.ysonetwork.YsoNetwork

class YsoRewardedAd(request: MediationRewardedAdRequest)
    : YsoInterstitialAd(request) {

    override fun show(listener: MediationListener) {
        val context = listener.requireActivityFor(this) ?: return
        YsoNetwork.rewardedShow(unitId, this, context)
    }
}
