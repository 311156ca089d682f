/*
 * Turns an OguryError into the mediation AdStatus by matching its code. Several codes share one
 * status, and any code not listed falls back to a generic status.
 */
package com.velvovik.adapters.ogury

import com.cleversolutions.ads.AdStatus
import com.ogury.core.OguryError

/**
 * Maps an Ogury error code to the mediation ad error.
 */
fun OguryError.toAdError(): AdStatus {
    // Most branches keep the error message. Branches using named constants or status 12 or 13 drop
    // it.
    return when (code) {
        1000,
        2100
        -> AdStatus(10, message)
        2201
        -> AdStatus.NO_FILL
        3000,
        2000,
        2001
        -> AdStatus(7, message)
        3002,
        2002
        -> AdStatus.NO_CONNECTION
        2101,
        2102,
        2103
        -> AdStatus(2, message)
        3200
        -> AdStatus.EXPIRED
        3201
        -> AdStatus.NOT_READY
        3202
        -> AdStatus(13)
        3203
        -> AdStatus(12)
        else -> AdStatus(0, message)
    }
}
