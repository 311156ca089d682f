package com.velvovik.mediation.core

/**
 * A request made for a bidding round: the network answers with a bid, whose content is loaded
 * only if it wins.
 */
interface BidRequest : MediationRequest {
    fun onBidLoaded(bid: BiddableAd)
}
