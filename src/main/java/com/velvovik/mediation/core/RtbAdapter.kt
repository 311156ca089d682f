package com.velvovik.mediation.core

/**
 * An adapter that can fetch a bid for a request itself, on the device (client RTB).
 */
interface RtbAdapter {
    /** Set once a server bid unit serves the network, which then takes no client bids. */
    var isClientRtbDisabled: Boolean

    fun fetchAdBid(request: BidRequest): AdLoadWork?
}
