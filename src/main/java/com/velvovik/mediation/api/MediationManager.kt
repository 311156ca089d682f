package com.velvovik.mediation.api

import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.ContextService

/**
 * What network adapters may ask of the mediation as a whole: whether it logs for debugging and
 * its context service.
 */
object MediationManager {
    @JvmStatic
    fun isDebug(): Boolean = DebugConfig.isDebugMode()

    @JvmStatic
    val contextService: ContextService
        get() = DebugConfig.contextService
}
