package com.velvovik.mediation.core

/**
 * Request of a fullscreen ad.
 */
interface MediationScreenAdRequest : MediationRequest {
    fun notifyLoaded(ad: FullScreenAd)
}
