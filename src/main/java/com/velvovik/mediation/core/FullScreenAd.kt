package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationListener

/**
 * A loaded fullscreen ad.
 */
interface FullScreenAd {
    fun show(listener: MediationListener)
}
