package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.ErrorText
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.main.AdapterRegistry
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.android.AdsDebugConfig

/**
 * Bid unit whose bid comes from the adapter through a BidRequestBuilder seeded with the unit id,
 * unit and adapter of the given request settings.
 */
internal open class ClientBidUnit(
    data: MediationEntry,
    settings: AdRequest2
) : BidAdBase(
    data,
    BidRequestBuilder(settings.getFormat(), settings.getCasId())
) {

    init {
        request.setUnitId(settings.getUnitId())
        request.setUnit(settings.getUnit())
        request.setAdapter(settings.getAdapter())
        request.bindAd(settings)
    }

    final override fun setRevenuePrecision(precision: Int) {
        currentAd?.setRevenuePrecision(precision)
    }

    final override fun getRevenuePrecision(): Int {
        return currentAd?.getRevenuePrecision() ?: 0
    }

    /**
     * True only while a loaded ad is within expireTime; zero means no expiry. An expired ad gets
     * the expiry callback and a loss notice with reason 102, then is released, so later calls
     * return false.
     */
    final override fun isAdReady(): Boolean {
        if (super.isAdReady()) {
            val expire = expireTime
            if (expire != 0L && expire <= System.currentTimeMillis()) {
                currentAd?.let { bid ->
                    bid.listener?.onAdExpired(bid)
                    if (bid is BiddableAd) {
                        // A failing loss notice is only logged so that release() still runs.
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

    final override fun onWon(request: com.velvovik.mediation.core.AdRequest, newPrice: Double, networkId: Int) {
        val bid = currentAd
        // Standard sources and units without an ad cannot serve a win; the request gets an error
        // and the unit state is left unchanged.
        if (isStandardSource() || bid == null) {
            request.onError(AdError(0, "Operation Load ad Content not applied"))
            return
        }
        state = 10

        // The clearing price is the higher of the stored second price and newPrice, and the winner
        // id follows it.
        if (price < newPrice) {
            price = newPrice
            winnerNetworkId = networkId
        }
        // With no usable clearing price the unit pays 80% of its own bid; a bid of 2.0 clears at
        // 1.6.
        if (price < 0.0001) {
            price = this.request.bidPrice * 0.8
        }

        if (AdsDebugConfig.settings.debugMode) {
            val bidTag = if (bid.sourceId == 32) bid.sourceName else AdFormatNames.nameOf(bid.sourceId)
            val bidText = "\$" + DebugConfig.priceFormat.format(this.request.bidPrice)
            val clearingText = "\$" + DebugConfig.priceFormat.format(price)
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag > $bidTag: Won notice $bidText, clearing price $clearingText from " +
                    NetworkSource.forNetwork(winnerNetworkId).name
            )
        }

        // Expiry and currentAd are cleared before handing over. Only a full-screen ad stays as
        // currentAd, in state 11, and skips the release at the end.
        expireTime = 0L
        currentAd = null
        var completeLoad = true

        if (bid is FullScreenAd) {
            state = 11
            currentAd = bid
            completeLoad = false
        }

        val adRequest = request as AdRequest2
        adRequest.data = data
        if (bid is BiddableAd) {
            adRequest.markLoaded()
            // The request is scheduled on the main executor with a delay of 50000 while the
            // biddable ad loads its content.
            MainExecutor.schedule(50000, adRequest)

            try {
                (bid as? BidResult)?.let { adRequest.bridgeListener?.onBidLoaded(request, it) }

                bid.onWon(request, price, winnerNetworkId)
            } catch (e: Throwable) {
                request.onError(ContentLoadException("Load ad content exception", e))
            }
        } else {
            adRequest.onLoadResult(null, bid)
        }
        if (completeLoad) release()
    }

    /**
     * Loss notices apply only to biddable ads. The ad is notified and released when the reason is
     * below 100, no expiry is set, the slot network is 8 or 1, or the ad has expired. Otherwise
     * the ad stays cached for a later auction.
     */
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
            if (reason < 100 || expire == 0L || slotNetwork == 8 || slotNetwork == 1 || expire < System.currentTimeMillis()) {
                if (AdsDebugConfig.settings.debugMode) {
                    val bidTag =
                        if (bid.sourceId == 32) bid.sourceName else AdFormatNames.nameOf(bid.sourceId)
                    val winnerName = NetworkSource.forNetwork(winnerId).name
                    val lossText = "\$" + DebugConfig.priceFormat.format(lossPrice)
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

    /**
     * Clearing bid response, price and expiry keeps isAdReady and findBest from using a released
     * bid.
     */
    final override fun release() {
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
        // Auction id and floor are updated even while a load is in progress, but state 10 blocks a
        // second load.
        val request = request as BidRequestBuilder
        request.auctionId = auctionId
        request.bidPrice = bidFloor
        request.bidResponse = null

        if (state == 10) return
        loadResult = null
        currentAd = null
        state = 10
        request.bindAd(mainRequest)
        request.setLoadCallback(this)
        request.startLoad()
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        val cpm = ad.cpm
        this.request.bidPrice = cpm
        if (cpm <= 0.0) {
            // The network hides the price, so try the predefined value of a matching bid slot
            val adapter = AdapterRegistry.getAdapter(request.casId)
            val manager = adapter?.mediationManager
            if (manager != null) {
                val networkId = ad.networkId
                val format = request.format
                var predefinedPrice: Float? = null
                // Uses the predefined price of the first slot with the same network and a "Bid"
                // identifier that has a value for this format. Prices are indexed by slot
                // position.
                for (index in manager.remoteConfig.units.indices) {
                    val slot = manager.remoteConfig.units[index]
                    if (slot.network.id == networkId && slot.identifier.startsWith("Bid")) {
                        predefinedPrice = manager.remoteConfig.predefinedPrices[format.index]?.getOrNull(index)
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
                    ad.applyCpm(predefinedPrice)
                    ad.setRevenuePrecision(3)
                    this.request.bidPrice = ad.cpm
                    // Flags that the price came from the predefined value and not from the
                    // network.
                    ad.extras?.setParameter("cas_bid_unknown", 1)
                }
            }
            // A load still without a positive price fails with code 9 and is not reported as
            // loaded.
            if (this.request.bidPrice <= 0.0) {
                onLoadFailed(9)
                return
            }
        }
        this.request.bidResponse = (ad as? BiddableAd)?.bidResponse ?: "Not Used"
        // Loaded bids expire 300000 ms (5 minutes) after load; isAdReady enforces this.
        expireTime = System.currentTimeMillis() + 300000
        super.onAdLoaded(request, ad)
    }
}
