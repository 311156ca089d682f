package com.velvovik.mediation.core

import com.velvovik.sdk.AdFormat

/**
 * A request of one format.
 */
interface FormatRequest {
    var format: AdFormat
}
