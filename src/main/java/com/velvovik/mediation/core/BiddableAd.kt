package com.velvovik.mediation.core

import com.velvovik.internal.content.AdRequest2

/**
 * An ad that is only a bid: its content is loaded once the bid wins.
 */
interface BiddableAd {
    fun loadBid(request: AdRequest2, price: Double, networkId: Int)
}
