package com.velvovik.mediation.core

/**
 * A load request as adapters see it.
 */
interface MediationRequest : AdLoadListener2 {
    var unitId: String

    /** Bid payload to load with, when the unit won a bid. */
    val bidResponse: String?

    /** Delivers the loaded ad of this request. */
    fun onAdLoaded(ad: MediationAd)
}
