/*
 * Provides the shared base for a bid unit that acts as its own mediation ad. It keeps the listener
 * through a weak reference, along with the expiry time, clearing price and winning network, and
 * reads the unit id and bid response from the ad request. Subclasses supply loadBid and decide
 * readiness. failBid is their common exit for an invalid bid: it logs the message, sends a loss
 * and reports the failure.
 */
package com.velvovik.internal.bidding

import android.util.Log

import com.velvovik.internal.WeakAdapterHolder
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.mediation.MediationAdSlot
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.TaskHandler
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BidAdUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationParameters
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

import java.lang.ref.WeakReference

internal abstract class BidAdBase(data: MediationEntry, request: AdRequest2) :
    MediationAdSlot(data, request), BidAdUnit {

    /**
     * The holder stores only a WeakReference, so this unit does not keep its listener alive, and
     * getListener returns null once the listener has been collected.
     */
    @JvmField
    val listenerHolder = WeakAdapterHolder(null)
    @JvmField
    var expireTime = 0L
    @JvmField
    var price = 0.0
    /**
     * Subclasses update price and winnerNetworkId when a win notice arrives; HttpBidAd raises
     * price only when the incoming price is higher.
     */
    @JvmField
    var winnerNetworkId: Int = 33

    abstract fun loadBid(mainRequest: AdRequest2, auctionId: String, floorPrice: Double)

    /** Load results of this unit go to the handler running its bidding round. */
    fun attachHandler(handler: TaskHandler) {
        setResponseHandler(handler)
    }

    override fun setCustomValue(value: String?) {
        currentAd?.setCustomValue(value)
    }

    final override fun takeReadyAd(): MediationAd? {
        // The unit returns itself as the ready ad, so callers use the same object for bidding and
        // for showing.
        return if (isAdReady()) this else null
    }

    final override fun getBidResponse(): String? {
        return request.bidResponse
    }

    override fun getCreativeId(): String? {
        return currentAd?.creativeId
    }

    final override fun getExtras(): MediationParameters? {
        return extras
    }

    final override fun setExtras(m1: MediationParameters?) {
        extras = m1
    }

    final override fun getListener(): MediationListener? {
        return listenerHolder.reference?.get() as MediationListener?
    }

    final override fun setListener(b1: MediationListener?) {
        listenerHolder.reference = if (b1 != null) WeakReference(b1) else null
    }

    final override fun getUnitId(): String {
        return request.unitId
    }

    final override fun setUnitId(value: String) {
        request.unitId = value
    }

    override fun isExpired(): Boolean {
        // By default a unit counts as expired whenever it is not ready; HttpBidAd replaces this
        // with a time-based check.
        return !isAdReady()
    }

    /** A standard source leaves win and loss notices to its network. */
    open fun isStandardSource() = false

    /**
     * The value is read from the network settings on every access and is 0 when the setting is
     * absent.
     */
    final override val floorPenaltySec: Int
        get() = data.network.getSettings().getIntParameter("bid_penalty_sec", 0)

    /**
     * The reason maps to a message, for example 9 gives "Missing bid price" and 5 gives "Invalid
     * bid with reason 5". The state changes before the loss notice runs, and the failure is
     * reported last.
     */
    fun failBid(reason: Int) {
        val message = when (reason) {
            3 -> "Invalid Bid response"
            7 -> "Missing ad markup"
            9 -> "Missing bid price"
            10 -> "Missing minimum data, or invalid currency"
            else -> "Invalid bid with reason $reason"
        }
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Failed: $message")
        }
        state = 2
        onLoss(reason, 0.0, 33)
        onAdFailed(request, AdStatus(0, message))
    }
}
