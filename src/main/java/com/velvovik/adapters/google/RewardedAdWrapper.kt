/*
 * Wraps a loaded Google rewarded ad as a full-screen mediation ad. show attaches one
 * FullScreenListener as the content, paid-event and reward callback, so earned rewards reach the
 * mediation listener as onUserEarnedReward. destroy detaches the content callback and releases the
 * tracker, which is only used if it was set before show.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedAdWrapper(private val rewardedAd: RewardedAd) : MediationAd(), FullScreenAd {

    private var tracker: AdBridge? = null

    override fun show(listener: MediationListener) {
        val activity = listener.requireActivityFor(this) ?: return
        val fullScreenListener = FullScreenListener(this, tracker)
        rewardedAd.fullScreenContentCallback = fullScreenListener
        rewardedAd.onPaidEventListener = fullScreenListener
        rewardedAd.setImmersiveMode(true)
        rewardedAd.show(activity, fullScreenListener)
    }

    fun setTracker(tracker: AdBridge?) {
        this.tracker = tracker
    }

    override fun destroy() {
        super.destroy()
        rewardedAd.fullScreenContentCallback = null
        tracker?.destroyAd()
        tracker = null
    }
}
