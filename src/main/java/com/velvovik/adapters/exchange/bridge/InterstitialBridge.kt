/*
 * Adapts an exchange InterstitialView to a mediation full-screen ad, covering static and video
 * (VAST) bids and rewarded formats. The constructor fixes the AdConfiguration, and startOnUi
 * registers this object as the view listener and loads the bid. Later, show displays the ad in the
 * activity that the listener supplies. The load result goes to pendingRequest at most once, either
 * as an error through BridgeUtils or as success from onViewClosed, and the request is then
 * cleared. Display events go to the inherited listener.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.api.data.AdUnitFormat
import com.velvovik.adapters.exchange.api.exceptions.AdException
import com.velvovik.adapters.exchange.api.rendering.InterstitialView
import com.velvovik.adapters.exchange.configuration.AdConfiguration
import com.velvovik.adapters.exchange.rendering.bidding.BidResponse
import com.velvovik.adapters.exchange.rendering.bidding.InterstitialViewListener
import com.velvovik.adapters.exchange.rendering.models.AdDetails
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.UiLoadWork
import com.velvovik.sdk.AdFormat

internal class InterstitialBridge(
    request: MediationScreenAdRequest,
    private val bid: BidResponse
) : MediationAd(), FullScreenAd, UiLoadWork, InterstitialViewListener {

    private val interstitialView: InterstitialView
    private val adConfig: AdConfiguration = AdConfiguration()
    private var pendingRequest: MediationScreenAdRequest? = null

    init {
        val context = request.context
        interstitialView = InterstitialView(context)
        // Reward behaviour follows the request format, and video bids are loaded as VAST.
        adConfig.setRewarded(request.format == AdFormat.REWARDED)
        adConfig.setAdFormat(
            if (bid.isVideo) {
                AdUnitFormat.VAST
            } else {
                AdUnitFormat.INTERSTITIAL
            }
        )
        adConfig.closeOnFinish = request.autoClose
    }

    override fun startOnUi(request: AdRequest2) {
        pendingRequest = request.asScreenRequest()
        // The listener is set before loading so that no load callback is missed.
        interstitialView.setInterstitialViewListener(this)
        interstitialView.setPubBackGroundOpacity(1f)
        interstitialView.loadInterstitial(adConfig, bid)
    }

    override fun show(listener: MediationListener) {
        // Without an activity nothing is shown and no callback fires.
        val activity = listener.requireActivityFor(this) ?: return
        interstitialView.adViewManager.setActivity(activity)
        interstitialView.interstitialManager.displayProperties.apply {
            // Only video bids can be skipped; closing after the end follows the request's
            // autoClose.
            skipAbility = bid.isVideo
            closeActionAfterFinish = adConfig.closeOnFinish
        }
        if (bid.isVideo) {
            interstitialView.showVideo(activity, adConfig)
        } else {
            interstitialView.showInterstitial(activity)
        }
    }

    override fun onViewStarted(view: InterstitialView?) {
        listener?.onAdShown(this)
    }

    override fun onViewClicked(view: InterstitialView?) {
        listener?.onAdClicked(this)
    }

    override fun onViewClickThroughClosed(view: InterstitialView?) {
    }

    override fun onViewFailed(view: InterstitialView?, error: AdException) {
        pendingRequest?.let {
            BridgeUtils.reportError(it as AdRequest2, error)
        }
        pendingRequest = null
    }

    override fun onViewCompleted(view: InterstitialView?) {
        // Reward is reported before dismissal, for rewarded and non-rewarded formats alike.
        listener?.onUserEarnedReward(this)
        listener?.onAdDismissed(this)
    }

    override fun onViewClosed(view: InterstitialView?, adDetails: AdDetails?) {
        // Load success reaches the pending request here; clearing it makes a repeated call a
        // no-op.
        pendingRequest?.onAdLoaded(this)
        pendingRequest = null
    }

    override fun onViewVideoCompleted(view: InterstitialView?) {
    }

    override fun destroy() {
        super.destroy()
        interstitialView.destroyView()
    }
}
