/*
 * Receives Google full-screen, paid-event and reward callbacks for one shown ad and forwards each
 * to that ad's mediation listener, doing nothing when the listener is null. Paid events and
 * impressions go through updateRevenue and trackImpression with the tracker captured at
 * construction.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdStatus
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class FullScreenListener(private val ad: MediationAd, private val tracker: AdBridge?) :
    FullScreenContentCallback(), OnPaidEventListener, OnUserEarnedRewardListener {

    override fun onPaidEvent(value: AdValue) {
        ad.updateRevenue(value, tracker)
    }

    override fun onAdShowedFullScreenContent() {
        ad.listener?.onAdShown(ad)
    }

    override fun onAdClicked() {
        ad.listener?.onAdClicked(ad)
    }

    override fun onAdImpression() {
        ad.trackImpression(tracker)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // Show errors from the "com.velvovik" domain keep their code and message. Other errors map
        // 1 and 2 to INTERNAL, 3 to status 13, and every other code to status 0 with the message.
        val status = if (error.domain == "com.velvovik") {
            AdStatus(error.code, error.message)
        } else when (error.code) {
            1, 2 ->
                AdStatus.INTERNAL
            3 ->
                AdStatus(13)
            else -> AdStatus(0, error.message)
        }
        ad.listener?.onShowFailed(ad, status)
    }

    override fun onUserEarnedReward(earnedItem: RewardItem) {
        ad.listener?.onUserEarnedReward(ad)
    }

    override fun onAdDismissedFullScreenContent() {
        ad.listener?.onAdDismissed(ad)
    }
}
