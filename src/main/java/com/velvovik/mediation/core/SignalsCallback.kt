package com.velvovik.mediation.core

import com.cleversolutions.ads.AdStatus

/**
 * Receives collected signals or the failure.
 */
interface SignalsCallback {
    fun onSuccess(signalsData: String)
    fun onError(error: AdStatus)
}
