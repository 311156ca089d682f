/*
 * Wraps an adapter's own client-side bid as an auction unit. loadBid starts a load through a
 * private BidRequestBuilder, and onAdLoaded records the bid price, the bid response and an expiry
 * time. The bid then stays cached until the auction calls onWon or onLoss, and isAdReady drops it
 * with a loss notice once it expires. On a win the bid is handed to the main request with a
 * clearing price, and release resets the stored response, price and expiry before the base
 * release.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.ErrorText
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.CasServices
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.android.AdsDebugConfig

internal open class ClientBidUnit(
    data: MediationEntry,
    settings: AdRequest2
) : BidAdBase(
    data,
    BidRequestBuilder(settings.format, settings.casId)
) {

    /**
     * Copies the caller's unit id, unit and adapter so that the private request loads with the
     * same placement.
     */
    init {
        request.unitId = settings.unitId
        request.unit = settings.unit
        request.adapter = settings.adapter
        request.bindAd(settings)
    }

    fun setRevenuePrecision(precision: Int) {
        currentAd?.revenuePrecision = precision
    }

    /**
     * Reports 0 when no ad is held.
     */
    final override fun getRevenuePrecision(): Int {
        return currentAd?.revenuePrecision ?: 0
    }

    final override fun isAdReady(): Boolean {
        if (super.isAdReady()) {
            val expire = expireTime
            // An expiry of 0 means none was set, so such a bid stays ready. A past expiry notifies
            // the ad's listener, sends loss reason 102 with price 0.0, releases the held ad and
            // reports not ready.
            if (expire != 0L && expire <= System.currentTimeMillis()) {
                currentAd?.let { bid ->
                    bid.listener?.onAdExpiration(bid)
                    if (bid is BiddableAd) {
                        try {
                            bid.notifyLoss(102, 0.0, 33)
                        } catch (e: Throwable) {
                            Log.println(
                                Log.ERROR,
                                "CAS.AI",
                                "$logTag: Notice loss on expire" + ErrorText.format(e, StringBuilder(": "))
                            )
                        }
                    }
                    release()
                }
            } else {
                return true
            }
        }
        return false
    }

    final override fun onWon(request: MediationRequest, newPrice: Double, networkId: Int) {
        val bid = currentAd
        // Units from a standard source and units without an ad fail the request instead of
        // winning.
        if (isStandardSource() || bid == null) {
            request.onFailure(AdError(0, "Operation Load ad Content not applied"))
            return
        }
        state = 10

        // The clearing price only rises: a stored second price of 1.5 and a newPrice of 1.8 give
        // 1.8 with the new network. A price under 0.0001 falls back to 80% of this unit's own bid,
        // so a 2.5 bid clears at 2.0.
        if (price < newPrice) {
            price = newPrice
            winnerNetworkId = networkId
        }
        if (price < 0.0001) {
            price = this.request.bidPrice * 0.8
        }

        if (AdsDebugConfig.settings.debugMode) {
            val bidTag = if (bid.sourceId == 32) bid.sourceName else AdFormatNames.nameOf(bid.sourceId)
            val bidText = "\$" + CasServices.priceFormat.format(this.request.bidPrice)
            val clearingText = "\$" + CasServices.priceFormat.format(price)
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag > $bidTag: Won notice $bidText, clearing price $clearingText from " +
                    NetworkSource.forNetwork(winnerNetworkId).name
            )
        }

        // The ad is detached before loading so that the final release does not drop it. A
        // FullScreenAd is kept as the current ad under state 11, and completeLoad false skips the
        // final release.
        expireTime = 0L
        currentAd = null
        var completeLoad = true

        if (bid is FullScreenAd) {
            state = 11
            currentAd = bid
            completeLoad = false
        }

        // The cast requires the incoming request to be an AdRequest2, and its unit is pointed at
        // this unit's entry.
        val adRequest = request as AdRequest2
        adRequest.unit = data
        if (bid is BiddableAd) {
            // The request's current timeout is cancelled, and the request itself is posted to run
            // on the main executor 50000 ms later.
            adRequest.cancelTimeout()
            MainExecutor.postDelayed(50000, adRequest)

            try {
                (bid as? BidResult)?.let { adRequest.getCallback()?.setAd(adRequest, it) }

                // Any exception from setting the callback's ad or from loading the bid fails the
                // request with a ContentLoadException instead of propagating.
                bid.loadBid(adRequest, price, winnerNetworkId)
            } catch (e: Throwable) {
                request.onFailure(ContentLoadException("Load ad content exception", e))
            }
        } else {
            // An ad that is not biddable is delivered to the request directly.
            adRequest.onAdLoaded(null, bid)
        }
        if (completeLoad) release()
    }

    final override fun onLoss(reason: Int, lossPrice: Double, winnerId: Int) {
        val bid = currentAd as? BiddableAd
        if (bid != null) {
            if (isStandardSource()) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Operation Notice Loss not applied")
                }
                return
            }
            val expire = expireTime
            val slotNetwork = data.network.networkId
            // The bid is notified and released when the reason is below 100, no expiry is set, the
            // network is 8 or 1, or the bid has expired. Otherwise it stays cached, so the reasons
            // 102 and 103 sent by BidHandler leave an unexpired bid from another network ready for
            // the next round.
            if (reason < 100 || expire == 0L || slotNetwork == 8 || slotNetwork == 1 || expire < System.currentTimeMillis()) {
                if (AdsDebugConfig.settings.debugMode) {
                    val bidTag = (bid as MediationAd)
                        .let { if (it.sourceId == 32) it.sourceName else AdFormatNames.nameOf(it.sourceId) }
                    val winnerName = NetworkSource.forNetwork(winnerId).name
                    val lossText = "\$" + CasServices.priceFormat.format(lossPrice)
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "$logTag > $bidTag: Loss notice reason $reason, won $winnerName:$lossText"
                    )
                }
                try {
                    bid.notifyLoss(reason, lossPrice, winnerId)
                } catch (e: Throwable) {
                    Log.println(
                        Log.ERROR,
                        "CAS.AI",
                        "$logTag: Loss notice" + ErrorText.format(e, StringBuilder(": "))
                    )
                }
                release()
            }
        }
    }

    final override fun release() {
        // Runs on expiry, on loss, after a win and when BidHandler discards a bid that no longer
        // fits, so the next loadBid starts with no price or response.
        request.bidResponse = null
        request.bidPrice = 0.0
        expireTime = 0L
        super.release()
    }

    override fun loadBid(
        mainRequest: AdRequest2,
        auctionId: String,
        bidFloor: Double
    ) {
        val request = request as BidRequestBuilder
        // The auction id, the floor as starting price and a cleared response are written even when
        // a load is already in state 10. In that case the method returns without starting another
        // load.
        request.auctionId = auctionId
        request.bidPrice = bidFloor
        request.bidResponse = null

        if (state == 10) return
        // The previous result and ad are cleared before state becomes 10, and the request is bound
        // to the main request with this unit as its callback.
        loadResult = null
        currentAd = null
        state = 10
        request.bindAd(mainRequest)
        request.setCallback(this)
        request.startLoad()
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        val cpm = ad.cpm
        this.request.bidPrice = cpm
        if (cpm <= 0.0) {
            // The network hides the price, so try the predefined value of a matching bid slot
            val adapter = MainRegistry.findAdapter(request.casId)
            val manager = adapter?.mediationConfig
            if (manager != null) {
                val networkId = ad.sourceId
                val format = request.format
                var predefinedPrice: Float? = null
                // Takes the predefined price from this format's cpm table at the position of the
                // first slot that is from the same network, has a label starting with Bid and has
                // a non-null value there. A match sets revenue precision 3 and flags the ad with
                // cas_bid_unknown.
                for (index in manager.units.indices) {
                    val slot = manager.units[index]
                    if (slot.network.networkId == networkId && slot.label.startsWith("Bid")) {
                        predefinedPrice = manager.cpms[format.index]?.getOrNull(index)
                        if (predefinedPrice != null) break
                    }
                }
                if (predefinedPrice != null) {
                    val bidTag = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
                    Log.println(
                        Log.WARN,
                        "CAS.AI",
                        "$logTag > $bidTag: Loaded encrypted price so used predefined value $predefinedPrice"
                    )
                    ad.cpm = predefinedPrice.toDouble()
                    ad.revenuePrecision = 3
                    this.request.bidPrice = ad.cpm
                    ad.extras?.setParameter("cas_bid_unknown", 1)
                }
            }
            // If no positive price is found, the load fails with error code 9 and no zero-price
            // bid is cached.
            if (this.request.bidPrice <= 0.0) {
                onAdFailed(request, AdError(9))
                return
            }
        }
        // Ads that are not biddable store the text Not Used as their response, and the bid stays
        // valid for 300000 ms, five minutes, before isAdReady drops it.
        this.request.bidResponse = (ad as? BiddableAd)?.getBidResponse() ?: "Not Used"
        expireTime = System.currentTimeMillis() + 300000
        super.onAdLoaded(request, ad)
    }
}
