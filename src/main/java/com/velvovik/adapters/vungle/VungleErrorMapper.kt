package com.velvovik.adapters.vungle

import com.cleversolutions.ads.AdStatus
import com.vungle.ads.VungleError

/**
 * Maps a Vungle error to the mediation ad error.
 */
internal object VungleErrorMapper {
    fun toCasError(error: VungleError): AdStatus {
        // A placement with nothing to serve is a no fill. Any other code keeps the SDK message.
        return when (error.code) {
            VungleError.NO_SERVE -> AdStatus.NO_FILL
            else -> AdStatus(0, error.errorMessage)
        }
    }
}
