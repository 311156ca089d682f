package com.velvovik.mediation.api

import com.cleversolutions.ads.AdStatus

/**
 * Result of collecting bid signals.
 */
interface SignalCallback {
    fun onSignalCollected(signals: String)
    fun onSignalFailed(error: AdStatus)
}
