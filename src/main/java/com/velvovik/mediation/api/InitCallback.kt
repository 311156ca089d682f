package com.velvovik.mediation.api

import com.cleversolutions.ads.AdStatus

/**
 * Result of an adapter initialization.
 */
interface InitCallback {
    fun onSuccess()
    fun onFailure(error: AdStatus)
}
