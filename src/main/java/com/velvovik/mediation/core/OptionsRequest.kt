package com.velvovik.mediation.core

import com.cleversolutions.ads.AdConfig

/**
 * Request that takes display options.
 */
interface OptionsRequest {
    fun setOptions(value: AdConfig)
}
