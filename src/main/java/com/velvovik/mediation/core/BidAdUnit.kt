package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationListener

/**
 * A unit of a bidding round: what it bid, for which unit id, and how it is told the auction's
 * result.
 */
interface BidAdUnit {
    fun getBidResponse(): String?
    fun getCreativeId(): String?
    fun getExtras(): MediationParameters?
    fun setExtras(m1: MediationParameters?)
    fun getListener(): MediationListener?
    fun setListener(b1: MediationListener?)
    fun getUnitId(): String
    fun setUnitId(value: String)
    fun getRevenuePrecision(): Int
    fun setCustomValue(value: String?)

    /** The unit won: its content is loaded for the request at the clearing price. */
    fun onWon(request: MediationRequest, newPrice: Double, networkId: Int)

    /** The unit lost the auction for the reason given to the winner's price and network. */
    fun onLoss(reason: Int, lossPrice: Double, winnerId: Int)
}
