/*
 * Runs one bidding round over a fixed array of bid units on behalf of a linked AdLoadFlow and
 * reports back to it. run either starts or reuses each unit's bid, using a single auction id, and
 * tracks each unit on the flow. Units report through onTaskCompleted as they finish, and the flow
 * is resumed once pending is clear and no unit is in state 10. When the flow picks a winner,
 * onWinnerSelected works out the second price and sends loss notices, while notifyWinner passes a
 * winner chosen elsewhere to every unit.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.mediation.AdLoadFlow
import com.velvovik.internal.mediation.MediationAdSlot
import com.velvovik.internal.mediation.TaskHandler
import com.velvovik.internal.services.CasServices
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.android.AdsDebugConfig
import java.util.UUID

internal class BidHandler(
    @JvmField val units: Array<BidAdBase>,
    @JvmField var priority: Int
) : TaskHandler, Runnable {

    /**
     * While true, isCompleted reports false; run clears it on every path that reaches the flow
     * except postponement.
     */
    @JvmField
    var pending = false

    /**
     * run returns at once and onTaskCompleted ignores results while this is null.
     */
    @JvmField
    var flow: AdLoadFlow? = null

    init {
        // Each unit is linked to this handler so that its completion comes back through
        // onTaskCompleted.
        for (unit in units) {
            unit.attachHandler(this)
        }
    }

    override fun onTaskCompleted(task: MediationAdSlot, completed: Boolean) {
        val flow = flow
        if (flow != null) {
            flow.trackTask(task, this)
            flow.updatePrice(task.request.bidPrice)
            // Only a completion that leaves the round finished resumes the flow, and the price is
            // pushed again inside the posted block before resume.
            if (isCompleted()) {
                MainExecutor.post {
                    flow.updatePrice(task.request.bidPrice)
                    flow.resume()
                }
            }
        }
    }

    override fun getTask(index: Int): MediationAdSlot {
        return units[index]
    }

    fun findBest(): MediationAdSlot? {
        var best: MediationAdSlot? = null
        for (unit in units) {
            // The negated comparison lets a later unit with an equal price replace an earlier one:
            // prices 1.0, 2.0, 2.0 pick the third unit. Units without a ready ad are skipped, and
            // null is returned when none is ready.
            if (unit.isAdReady() && (best == null || !(best.request.bidPrice > unit.request.bidPrice))) {
                best = unit
            }
        }
        return best
    }

    fun isCompleted(): Boolean {
        if (pending) return false
        for (unit in units) {
            if (unit.state == 10) return false
        }
        return true
    }

    override fun notifyWinner(winner: MediationAdSlot) {
        val price = winner.request.bidPrice
        val winnerId = winner.networkId
        for (unit in units) {
            // Every unit, ready or not, gets loss reason 103 with the winner's price and network.
            unit.onLoss(103, price, winnerId)
        }
    }

    /**
     * Falls back to Unlinked when no flow is attached.
     */
    override val logTag: String
        get() = (flow?.logTag ?: "Unlinked") + " > Bidding"

    override fun onWinnerSelected(winner: MediationAdSlot, runnerUp: MediationAdSlot?) {
        val winnerUnit = winner as BidAdBase
        // Starts from the runner-up's price, or from 0.0 and source 33 when there is none, then
        // raises it to any higher ready unit here: a winner at 3.0, a runner-up at 1.0 and another
        // unit at 2.0 leave secondPrice 2.0 with that unit's network.
        var secondPrice = if (runnerUp != null) runnerUp.request.bidPrice else 0.0
        var secondId = runnerUp?.currentAd?.sourceId ?: 33
        for (unit in units) {
            if (unit !== winner && unit.isAdReady()) {
                val unitPrice = unit.request.bidPrice
                if (secondPrice < unitPrice) {
                    secondId = unit.networkId
                    secondPrice = unitPrice
                }
                // Each ready unit other than the winner gets loss reason 102 with the winner's own
                // price and network.
                unit.onLoss(102, winnerUnit.request.bidPrice, winnerUnit.networkId)
            }
        }
        // The winner keeps the second price and its network, which ClientBidUnit.onWon later
        // compares against the clearing price it is given.
        winnerUnit.winnerNetworkId = secondId
        winnerUnit.price = secondPrice
    }

    override fun run() {
        val flow = flow ?: return
        val request = flow.loadRequest
        // Each skip below clears pending and resumes the flow, so the round ends without loading
        // anything.
        if (request == null) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with no load params")
            }
            pending = false
            flow.resume()
            return
        }
        if (units.isEmpty()) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skip empty request")
            }
            pending = false
            flow.resume()
            return
        }
        if (priority != flow.priority) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skip low priority request")
            }
            pending = false
            flow.resume()
            return
        }
        if (request is MultiImageAdRequest && request.sizeIndex == 3) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with no support THIN size banner")
            }
            pending = false
            flow.resume()
            return
        }
        // Postponement returns without clearing pending, so isCompleted stays false until run is
        // called again.
        if (DebugConfig.postpone(this)) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Flow was postponed")
            }
            return
        }
        val auctionId = UUID.randomUUID().toString()
        for (unit in units) {
            // Units already in progress are left alone and are not tracked again here.
            if (unit.isInProgress) continue
            if (unit.isAdReady()) {
                // A ready unit whose cached request still fits the new request is reused as a
                // cached bid. Otherwise it is released and falls through to a fresh load.
                if (request.canLoad(unit.request)) {
                    val ad = unit.currentAd
                    if (AdsDebugConfig.settings.debugMode) {
                        val adTag = if (ad == null) "null"
                        else if (ad.sourceId == 32) ad.sourceName
                        else AdFormatNames.nameOf(ad.sourceId)
                        val priceText = "\$" + CasServices.priceFormat.format(unit.request.bidPrice)
                        Log.println(Log.DEBUG, "CAS.AI", "${unit.logTag} > $adTag: Cached Bid $priceText")
                    }
                    flow.trackTask(unit, this)
                    flow.updatePrice(unit.request.bidPrice)
                    continue
                }
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "${unit.logTag}: The ad will be destroyed due to a change in the requested ad size."
                    )
                }
                unit.release()
            }
            unit.loadBid(request, auctionId, flow.bidFloor)
            flow.trackTask(unit, this)
        }
        // pending is cleared only after every load has been started, so if it was set before run,
        // completions reported during the loop cannot resume the flow. Here the flow resumes only
        // when no unit remains in state 10.
        pending = false
        if (isCompleted()) {
            flow.resume()
        }
    }

    override fun getTaskCount(): Int {
        return units.size
    }
}
