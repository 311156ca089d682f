package com.velvovik.mediation.api

import com.velvovik.internal.services.DebugConfig

/**
 * Settings of the mediation that bid requests and responses follow.
 */
class MediationSettings {
    /** Bid responses are written whole to the log when network logging is on. */
    fun isResponseLogEnabled(): Boolean = DebugConfig.isNetworkLogEnabled()

    companion object {
        @JvmField
        val shared = MediationSettings()
    }
}
