/*
 * Adapts a YSO Network interstitial: onLoad reports success or a mapped error to the request once
 * and then drops it, and show displays the ad on the activity the listener provides. Display,
 * click and close callbacks go to the listener. Every callback except onClick is final, so
 * subclasses can change only how the ad is shown and what a click does.
 */
package com.velvovik.adapters.ysonetwork

import android.view.View
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus
import com.ysocorp.ysonetwork.YNManager
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError

open class YsoInterstitialAd(request: MediationScreenAdRequest)
    : MediationAd(), FullScreenAd, YNManager.ActionLoad, YNManager.ActionDisplay {

    private var loadRequest: MediationScreenAdRequest? = request

    init {
        unitId = request.unitId
    }

    override fun show(listener: MediationListener) {
        // When no activity is returned, the ad is not shown.
        val context = listener.requireActivityFor(this) ?: return
        YsoNetwork.interstitialShow(unitId, this, context)
    }

    final override fun onLoad(e: YNEnumActionError) {
        val request = loadRequest ?: return
        loadRequest = null
        if (e == YNEnumActionError.None) {
            request.notifyLoaded(this)
        } else {
            request.onLoadFailed(YsoErrorMapper.toCasError(e))
        }
    }

    final override fun onDisplay(view: View?) {
        listener?.onAdImpression(this)
    }

    override fun onClick() {
        listener?.onAdClicked(this)
    }

    final override fun onClose(completed: Boolean, isRewarded: Boolean) {
        val listener = listener ?: return
        // A completed close grants the reward first when the ad is rewarded, then dismisses it; an
        // incomplete close is reported as NOT_READY.
        if (completed) {
            if (isRewarded)
                listener.onUserEarnedReward(this)
            listener.onAdDismissed(this)
        } else {
            listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }
}
