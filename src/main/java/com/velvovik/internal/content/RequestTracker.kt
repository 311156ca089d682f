package com.velvovik.internal.content

import com.cleversolutions.ads.AdStatus

/**
 * Per-format record of the last request result: the error of the last failure, or null after a
 * success.
 */
internal class RequestTracker {
    @JvmField
    var lastError: AdStatus? = null

    fun track(request: AdRequest2, error: AdStatus?) {
        lastError = error
    }
}
