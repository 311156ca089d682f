package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.bidding.BidAdBase
import com.velvovik.internal.bidding.BidHandler
import com.velvovik.internal.bidding.BidUnitFactory
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.core.BackgroundLoadWork
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

/**
 * One load of a format through the units of its CAS ID: the bid units bid first, then the
 * waterfall units priced above the best bid are tried in price order until one fills; without
 * one the best bid wins. The winner's ad goes to the request, and a load nothing fills ends in
 * "no fill". Steps run in order on the mediation's background thread.
 */
internal class MediationFlow(
    private val mainAdapter: MainAdAdapter,
    private val request: AdRequest2
) : AdLoadFlow, BackgroundLoadWork, ResponseHandler, BridgeListener {

    private val slot = mainAdapter.formatSlot(request)
    private var bidding: BidHandler? = null
    private var waterfall: Iterator<MediationAdSlot>? = null
    private var price = 0.0

    override val logTag: String
        get() = request.format.getLabel() + " > Mediation"

    override val loadRequest: AdRequest2
        get() = request

    override val priority: Int
        get() = 0

    override val bidFloor: Double
        get() = price

    override fun start(request: AdRequest2) {
        MainExecutor.execute {
            val units = slot.bidding.slotList.filterIsInstance<BidAdBase>()
            if (units.isEmpty()) {
                resume()
                return@execute
            }
            val handler = BidHandler(units.toTypedArray(), priority)
            handler.flow = this
            handler.pending = true
            bidding = handler
            handler.run()
        }
    }

    /** Units report to their handler, which resumes the flow; none is tracked here. */
    override fun trackTask(task: MediationAdSlot, handler: TaskHandler) {
    }

    /** Keeps the highest price seen as the floor the waterfall must beat. */
    override fun updatePrice(price: Double) {
        if (price > this.price) this.price = price
    }

    /** The bidding round is over: the waterfall starts, once. */
    override fun resume() {
        MainExecutor.execute {
            if (waterfall != null) return@execute
            val best = bidding?.findBest()
            price = best?.bidPrice ?: 0.0
            waterfall = slot.fallback.slotList.filter { it.bidPrice > price }.iterator()
            tryNext()
        }
    }

    private fun tryNext() {
        val units = waterfall ?: return
        while (units.hasNext()) {
            val unit = units.next()
            if (unit.isAdReady()) {
                win(unit)
                return
            }
            if (unit.isLoadBlocked()) continue
            unit.state = 10
            unit.setResponseHandler(this)
            unit.request.bindAd(request)
            unit.request.load(unit)
            return
        }
        val best = bidding?.findBest()
        if (best != null) win(best) else request.onError(AdStatus.NO_FILL)
    }

    override fun onResponse(slot: MediationAdSlot, loaded: Boolean) {
        MainExecutor.execute {
            if (loaded && slot.isAdReady()) win(slot) else tryNext()
        }
    }

    private fun win(winner: MediationAdSlot) {
        val handler = bidding
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Winner ${winner.logTag}")
        }
        if (winner is BidAdBase && handler != null) {
            val runnerUp = slot.fallback.slotList.filter { it.isAdReady() }.maxByOrNull { it.bidPrice }
            handler.onWinnerSelected(winner, runnerUp)
            // The bid's content loads for a copy of the request, which reports back here.
            val content = request.createNativeCopy()
            content.adapter = null
            content.setCallback(this)
            winner.onWon(content, winner.price, winner.winnerNetworkId)
            return
        }
        handler?.notifyWinner(winner)
        val ad = winner.takeReadyAd() ?: return tryNext()
        request.onAdLoaded(ad)
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        this.request.onAdLoaded(ad)
    }

    override fun onAdFailed(request: AdRequest2, error: AdStatus) {
        this.request.onError(error)
    }

    override fun setAd(request: AdRequest2, bidResult: BidResult?) {
    }

    companion object {
        /**
         * The units of a format: bid units of the "Bid" units, waterfall slots of the others priced
         * for the format, the highest price first. Units mediating on their own ("Core") are
         * selected by the loader instead.
         */
        @JvmStatic
        fun createSlot(mainAdapter: MainAdAdapter, request: AdRequest2): FormatSlot {
            val slot = FormatSlot()
            val config = mainAdapter.mediationConfig
            val prices = config.cpms[request.format.index]
            config.units.forEachIndexed { index, entry ->
                val cpm = prices?.getOrNull(index) ?: 0f
                if (cpm <= 0f || entry.label.startsWith("Core")) return@forEachIndexed
                val unitRequest = request.createNativeCopy()
                unitRequest.unit = entry
                unitRequest.adapter = null
                unitRequest.unitId = ""
                unitRequest.bidPrice = cpm.toDouble()
                if (entry.label.startsWith("Bid")) {
                    val adapter = entry.network.obtainAdapter(true) ?: return@forEachIndexed
                    BidUnitFactory.create(unitRequest, config, entry, adapter)
                        ?.let { slot.bidding.slotList.add(it) }
                } else {
                    slot.fallback.slotList.add(MediationAdSlot(entry, unitRequest))
                }
            }
            slot.fallback.slotList.sortByDescending { it.bidPrice }
            return slot
        }
    }
}
