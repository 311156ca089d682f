/*
 * Base adapter for Bigo ads that turns one SDK load result into either a bid offer or a delivered
 * ad. The SDK calls onAdLoaded or onError once for the pending request. On load, the adapter
 * stores the SDK bid and the subclass's wrapAd result, then sets cpm, precision and creative id on
 * both itself and the wrapper. A bid request then waits for the auction to call loadBid (win) or
 * notifyLoss. Any other request is passed straight to deliverAd. destroy drops the bid and
 * wrapper, so afterwards the adapter counts as expired and a win fails.
 */
package com.velvovik.adapters.bigo

import android.util.Log
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdBid
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener

abstract class BigoBidAdapter<T : Ad, W : MediationAd>(
    request: AdRequest2
) : MediationAd(), AdLoadListener<T>, BiddableAd, BidResult {

    /**
     * Cleared after the first onAdLoaded or onError; a later onAdLoaded then only destroys the
     * incoming ad.
     */
    private var request: AdRequest2? = request
    private var ad: W? = null
    private var bid: AdBid? = null
    private var bidResponse: String? = null

    final override fun loadBid(bidRequest: AdRequest2, price: Double, network: Int) {
        // Bid and ad are both set in onAdLoaded and cleared in destroy, so a win before loading or
        // after destroy fails without notifying the SDK.
        val bidClient = bid ?: return bidRequest.onFailure(AdStatus(0, "Bid client is null"))
        val ad = ad ?: return bidRequest.onFailure(AdStatus(0, "Bid Ad is null"))
        bidClient.notifyWin(price, getNetworkName(network))
        deliverAd(bidRequest, ad)
    }

    final override fun notifyLoss(reason: Int, price: Double, network: Int) {
        val bidClient = bid
        if (bidClient == null) {
            Log.e("CAS.AI", "Bigo Bid client is null")
            return
        }
        // Reasons 101, 102 and 103 all become 101, 100 stays 100, and any other value such as 5
        // becomes 1.
        val lossReason = when (reason) {
            100 -> 100
            101, 102, 103 -> 101
            else -> 1
        }
        bidClient.notifyLoss(price, getNetworkName(network), lossReason)
    }

    /**
     * Only 1, 14 and 5 get fixed names; 32 yields null and every other code is looked up through
     * AdFormatNames.
     */
    private fun getNetworkName(network: Int): String? {
        return when (network) {
            1 -> "Liftoff"
            14 -> "ironSource"
            5 -> "Applovin"
            32 -> null
            else -> AdFormatNames.getName(network)
        }
    }

    abstract fun wrapAd(source: T): W

    abstract fun deliverAd(
        request: AdRequest2,
        ad: W
    )

    override fun destroy() {
        super.destroy()
        bid = null
        ad = null
    }

    final override fun getBidResponse(): String? {
        return bidResponse
    }

    final override fun isExpired(): Boolean {
        // ad?.isExpired() != false is true when no wrapper is held, so an adapter that never
        // loaded or was destroyed counts as expired.
        return super.isExpired() || ad?.isExpired() != false
    }

    final override fun onAdLoaded(ad: T) {
        val request = this.request
        val bid = ad.bid
        val price = bid?.price
        // A bid request whose ad carries no bid price is refused with status 10 after the ad is
        // destroyed; a null request means a result already arrived.
        if (request == null || price == null && request is BidRequest) {
            try {
                ad.destroy()
            } catch (e: Throwable) {
                (request as BidRequest?)?.let {
                    Log.println(
                        Log.WARN,
                        "CAS.AI",
                        "${it.logTag}: Destroy ad failed: ${Log.getStackTraceString(e)}"
                    )
                }
            }
            (request as BidRequest?)?.onFailure(AdStatus(10, "Not bidding placement"))
            return
        }
        bidResponse = "Not used"
        this.bid = ad.bid
        val wrappedAd = wrapAd(ad)
        this.ad = wrappedAd
        // Precision 1 for a price from the bid, 2 for the floor price
        if (price != null) {
            revenuePrecision = 1
        } else {
            revenuePrecision = 2
        }
        // Example: a bid price of 1.5 gives cpm 1.5 at precision 1, while a non-bid request with
        // no SDK bid takes request.bidPrice at precision 2.
        cpm = price ?: request.bidPrice
        creativeId = ad.creativeId
        wrappedAd.creativeId = creativeId
        wrappedAd.revenuePrecision = revenuePrecision
        wrappedAd.cpm = cpm
        // Bid requests receive this adapter and wait for loadBid before delivery, while other
        // requests get the wrapper at once.
        if (request is BidRequest) {
            request.onBidLoaded(this)
        } else {
            deliverAd(request, wrappedAd)
        }
        this.request = null
    }

    final override fun onError(error: AdError) {
        // The converted error is reported once, and the request is dropped so any later load
        // result counts as stray.
        request?.onFailure(error.toCASError())
        request = null
    }
}
