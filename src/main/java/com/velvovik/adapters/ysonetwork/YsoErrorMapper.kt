package com.velvovik.adapters.ysonetwork

import com.cleversolutions.ads.AdStatus
import com.ysocorp.ysonetwork.enums.YNEnumActionError

/**
 * Maps a YSO Network load result to the mediation ad error.
 */
internal object YsoErrorMapper {
    fun toCasError(error: YNEnumActionError): AdStatus {
        return when (error) {
            YNEnumActionError.NoFill -> AdStatus.NO_FILL
            YNEnumActionError.Timeout -> AdStatus.TIMEOUT
            YNEnumActionError.NotInitialized -> AdStatus.NOT_INITIALIZED
            else -> AdStatus(0, error.name)
        }
    }
}
