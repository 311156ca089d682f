/*
 * Runs a Mintegral bid as soon as the ad object is built and reports the outcome to the mediation
 * request that created it. The constructor starts the bid with this object as listener.
 * onSuccessed or onFailed then answers that request and clears the reference, so a later callback
 * finds nothing to answer. The stored bid response supplies the token from getBidResponse and
 * later gets either a win notice in loadBid or a loss notice in notifyLoss. destroy drops both
 * references.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationRequest
import com.cleversolutions.ads.AdStatus
import com.mbridge.msdk.mbbid.common.BidResponsedEx
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

class MintegralBidAd(
    request: MediationRequest,
    bidParams: CommonBidRequestParams,
    private val placement: String
) : MediationAd(), BiddableAd, BidResult, BidListennning {

    private val format = request.format
    private val context = request.context
    /**
     * Nullable so it can be cleared once the bid has been answered or the ad is destroyed.
     */
    private var request: MediationRequest? = request
    /**
     * Set only by a successful bid; while null, the win and loss notices are skipped and
     * getBidResponse returns null.
     */
    private var bidResponse: BidResponsed? = null

    /**
     * The listener is attached before bid() so the bid result reaches this object.
     */
    init {
        val manager = BidManager(bidParams)
        manager.setBidListener(this)
        manager.bid()
    }

    override fun loadBid(request: AdRequest2, price: Double, rank: Int) {
        bidResponse?.sendWinNotice(context)
        // The key is the format label followed by "_placement".
        request.setParameter("${format.getLabel()}_placement", placement)
        request.startLoad()
    }

    override fun notifyLoss(reason: Int, price: Double, extra: Int) {
        // Reason 2: the bid won but the ad was not shown
        val lossCode = if (reason == 2)
            // Any reason other than 2 is reported as the price not being the highest.
            BidLossCode.bidWinButNotShow() else BidLossCode.bidPriceNotHighest()
        bidResponse?.sendLossNotice(context, lossCode)
        // Cleared so a second call sends no further loss notice.
        bidResponse = null
    }

    override fun destroy() {
        super<MediationAd>.destroy()
        bidResponse = null
        request = null
    }

    override fun getBidResponse(): String? {
        return bidResponse?.bidToken
    }

    override fun onFailed(message: String?) {
        request?.onFailure(toAdError(message))
        request = null
    }

    override fun onSuccessed(response: BidResponsed?) {
        // Returns early if the request was already answered or the ad was destroyed.
        val adRequest = request ?: return
        request = null
        if (response == null) {
            adRequest.onFailure(AdStatus(0, "Loaded null bid response"))
            return
        }
        bidResponse = response
        // A price that fails to parse gives a cpm of 0.0 instead of failing the load.
        val price = try {
            response.price.toDouble()
        } catch (t: Throwable) {
            0.0
        }
        cpm = price
        // The creative id is read only when the response is the extended type.
        if (response is BidResponsedEx){
            creativeId = response.cid
        }

        revenuePrecision = 1
        adRequest.onAdLoaded(this)
    }
}
