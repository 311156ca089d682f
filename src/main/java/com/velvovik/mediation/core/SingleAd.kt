package com.velvovik.mediation.core

/**
 * An ad that can be shown only by one holder at a time; while in use no new load replaces it.
 */
interface SingleAd {
    val isInUse: Boolean
}
