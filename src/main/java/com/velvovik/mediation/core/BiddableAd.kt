package com.velvovik.mediation.core

import com.velvovik.internal.content.AdRequest2

/**
 * An ad that is only a bid: its content is loaded once the bid wins.
 */
interface BiddableAd {
    fun loadBid(request: AdRequest2, price: Double, networkId: Int)

    /** The bid lost: reason code, the price it lost to and the winner's network. */
    fun notifyLoss(reason: Int, price: Double, networkId: Int)

    fun getBidResponse(): String?
}
