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

    /** Whether a fullscreen video closes by itself when it ends. */
    val autoClose: Boolean
        get() = getIntParameter("auto_close", 0) == 1

    /** Delivers the loaded ad of this request. */
    fun onAdLoaded(ad: MediationAd)
}
