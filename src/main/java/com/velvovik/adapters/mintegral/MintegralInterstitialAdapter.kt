/*
 * Wraps the Mintegral interstitial SDK as a mediation full-screen ad. Loading starts in the
 * constructor, and SDK callbacks are passed on to the mediation layer. The constructor builds a
 * bid handler when the request carries a bid response, and a plain handler otherwise; only that
 * one is stored. The load outcome goes to the stored request once, and then the request is
 * cleared. Show-time events go to the base-class listener. show tries the bid handler before the
 * plain one, and destroy detaches this adapter from whichever handler exists.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAdapter(request: MediationScreenAdRequest)
    : MediationAd(), FullScreenAd, BidResult, NewInterstitialListener {

    /**
     * Nullable so the load callbacks can drop it after reporting; a second or late load callback
     * then finds null and reports nothing.
     */
    private var request: MediationScreenAdRequest? = request
    private var handler: MBNewInterstitialHandler? = null
    private var bidHandler: MBBidNewInterstitialHandler? = null

    init {
        if (request.bidResponse != null) {
            revenuePrecision = 1
            val bidHandler = MBBidNewInterstitialHandler(
                request.context,
                request.getPlacementId(),
                request.unitId
            )
            // The listener is attached before the load starts, so the load result reaches this
            // adapter.
            bidHandler.setInterstitialVideoListener(this)
            if (AdsDebugConfig.settings.isMuteVideo()) {
                bidHandler.playVideoMute(1)
            }
            request.applyWatermark(bidHandler)
            bidHandler.loadFromBid(request.bidResponse)
            // The field is stored only after loadFromBid returns; if that call throws, the
            // exception leaves the constructor and the field stays null.
            this.bidHandler = bidHandler
        } else {
            revenuePrecision = 2
            val handler = MBNewInterstitialHandler(
                request.context,
                request.getPlacementId(),
                request.unitId
            )
            handler.setInterstitialVideoListener(this)
            if (AdsDebugConfig.settings.isMuteVideo()) {
                handler.playVideoMute(1)
            }
            request.applyWatermark(handler)
            handler.load()
            this.handler = handler
        }
    }

    override fun show(listener: MediationListener) {
        // Any exception from the SDK show calls is reported to the caller's listener as a failure,
        // mapped through toAdError, instead of being thrown.
        try {
            val bidHandler = bidHandler
            if (bidHandler != null && bidHandler.isBidReady) {
                bidHandler.showFromBid()
            } else {
                val handler = handler
                if (handler != null && handler.isReady) {
                    handler.show()
                } else {
                    // Reached when no handler exists or the existing one is not ready; the bid
                    // handler is checked first, and the plain handler only after it.
                    listener.onAdFailed(this, AdStatus.NOT_READY)
                }
            }
        } catch (e: Throwable) {
            listener.onAdFailed(this, toAdError(e.message))
        }
    }

    override fun destroy() {
        super.destroy()
        // The field is cleared before the listener is detached, so later calls see no handler.
        handler?.let {
            handler = null
            it.setInterstitialVideoListener(null)
        }
        bidHandler?.let {
            bidHandler = null
            it.setInterstitialVideoListener(null)
        }
    }

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        // Whichever handler was created supplies the creative id, because the constructor stores
        // only one of the two.
        creativeId = bidHandler?.creativeIdWithUnitId ?: handler?.creativeIdWithUnitId
        request?.onAdLoaded(this)
        request = null
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
        request?.onFailure(toAdError(message))
        request = null
    }

    override fun onShowFail(ids: MBridgeIds?, message: String?) {
        listener?.onAdFailed(this, toAdError(message))
    }

    override fun onAdShow(ids: MBridgeIds?) {
        listener?.onAdShown(this)
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        listener?.onAdDismissed(this)
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
    }
}
