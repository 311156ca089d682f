package com.velvovik.mediation.core

/**
 * Whether a loaded fullscreen ad is shown at once.
 */
interface AutoShowStatus {
    fun isAutoShowEnabled(): Boolean
}
