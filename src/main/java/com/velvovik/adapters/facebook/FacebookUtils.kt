package com.velvovik.adapters.facebook

import com.velvovik.mediation.core.MediationRequest
import com.cleversolutions.ads.AdStatus
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings

internal object FacebookUtils {
    /**
     * Applies the request's settings before the ad loads: a request in debug mode asks for test
     * ads.
     */
    fun bindRequest(ad: Ad, request: MediationRequest) {
        AdSettings.setTestMode(request.isDebugMode)
    }

    /**
     * Maps an Audience Network error to the mediation ad error. An unlisted code keeps the SDK
     * message.
     */
    fun toMediationError(error: AdError): AdStatus {
        return when (error.errorCode) {
            AdError.NO_FILL_ERROR_CODE -> AdStatus.NO_FILL
            AdError.NETWORK_ERROR_CODE -> AdStatus.NO_CONNECTION
            AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE -> AdStatus.REACHED_CAP
            else -> AdStatus(0, error.errorMessage)
        }
    }
}
