/*
 * Wraps the Mintegral reward video SDK as a mediation full-screen rewarded ad. Loading starts in
 * the constructor. A bid handler is created when the request has a bid response, and a plain
 * handler otherwise; only that one is stored. The load outcome is reported once to the request,
 * which is then cleared. Show-time events go to the base-class listener, and a reward is granted
 * on close when the SDK reports a complete view.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardedAdapter(request: MediationScreenAdRequest)
    : MediationAd(), FullScreenAd, BidResult, RewardVideoListener {

    /**
     * Kept nullable so that only the first load callback reaches the request.
     */
    private var request: MediationScreenAdRequest? = request
    private var handler: MBRewardVideoHandler? = null
    private var bidHandler: MBBidRewardVideoHandler? = null

    init {
        if (request.bidResponse != null) {
            val bidHandler = MBBidRewardVideoHandler(
                request.context,
                request.getPlacementId(),
                request.unitId
            )
            // The listener is attached before loading, so the load callbacks arrive here.
            bidHandler.setRewardVideoListener(this)
            if (AdsDebugConfig.settings.isMuteVideo()) {
                bidHandler.playVideoMute(1)
            }
            request.applyWatermark(bidHandler)
            bidHandler.loadFromBid(request.bidResponse)
            // Stored only after loadFromBid returns; if that call throws, the exception leaves the
            // constructor.
            this.bidHandler = bidHandler
        } else {
            val handler = MBRewardVideoHandler(
                request.context,
                request.getPlacementId(),
                request.unitId
            )
            handler.setRewardVideoListener(this)
            if (AdsDebugConfig.settings.isMuteVideo()) {
                handler.playVideoMute(1)
            }
            request.applyWatermark(handler)
            handler.load()
            this.handler = handler
        }
    }

    override fun show(listener: MediationListener) {
        try {
            val bidHandler = bidHandler
            // The plain handler is used only when the bid handler is absent or reports not ready.
            if (bidHandler != null && bidHandler.isBidReady) {
                bidHandler.showFromBid()
            } else {
                val handler = handler
                if (handler != null && handler.isReady) {
                    handler.show()
                } else {
                    listener.onAdFailed(this, AdStatus.NOT_READY)
                }
            }
        } catch (e: Throwable) {
            // Exceptions from showing reach the caller's listener as a failure mapped through
            // toAdError.
            listener.onAdFailed(this, toAdError(e.message))
        }
    }

    override fun destroy() {
        super.destroy()
        // The field is cleared before the listener is detached, so later calls see no handler.
        handler?.let {
            handler = null
            it.setRewardVideoListener(null)
        }
        bidHandler?.let {
            bidHandler = null
            it.setRewardVideoListener(null)
        }
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        // Only one handler is ever created, so the elvis picks whichever one exists.
        creativeId = bidHandler?.creativeIdWithUnitId ?: handler?.creativeIdWithUnitId
        request?.onAdLoaded(this)
        request = null
    }

    /**
     * Left empty because the ad is reported as loaded only from onVideoLoadSuccess.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
        request?.onFailure(toAdError(message))
        request = null
    }

    override fun onAdShow(ids: MBridgeIds?) {
        listener?.onAdShown(this)
    }

    override fun onShowFail(ids: MBridgeIds?, message: String?) {
        listener?.onAdFailed(this, toAdError(message))
    }

    /**
     * Without a listener nothing is reported, not even the reward. Otherwise the reward comes
     * before dismissal: a close with isCompleteView true gives onUserEarnedReward and then
     * onAdDismissed, and false gives only onAdDismissed.
     */
    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        val listener = listener ?: return
        if (info.isCompleteView) {
            listener.onUserEarnedReward(this)
        }
        listener.onAdDismissed(this)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
