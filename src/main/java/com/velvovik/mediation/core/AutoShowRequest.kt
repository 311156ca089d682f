package com.velvovik.mediation.core

/**
 * Fullscreen request that may be shown as soon as it loads.
 */
interface AutoShowRequest {
    fun setAutoShow(enabled: Boolean)
}
