package com.velvovik.mediation.core

/**
 * A load request as adapters see it.
 */
interface MediationRequest : AdLoadListener2, FormatRequest {
    var unitId: String

    /** Bid payload to load with, when the unit won a bid. */
    val bidResponse: String?

    /** Price the unit is expected to pay, the floor for the network. */
    val bidPrice: Double

    /** Delivers the loaded ad of this request. */
    fun onAdLoaded(ad: MediationAd)
}
