package com.cleversolutions.ads

/**
 * An ad error: a code and an optional message. Without a message, the message is derived from
 * the code.
 */
open class AdError @JvmOverloads constructor(
    @JvmField val code: Int,
    private val text: String? = null
) {
    constructor(message: String?) : this(0, message)

    open val message: String
        get() = text ?: when (code) {
            1 -> "Ad are not ready"
            2 -> "Rejected"
            3 -> "No Fill"
            6 -> "Reached cap"
            7 -> "Manager not initialized yet"
            8 -> "Request timeout"
            9 -> "No internet connection detected"
            10 -> "Invalid configuration"
            11 -> "Interval between impressions has not yet passed"
            12 -> "Another ad is already displayed"
            13 -> "Application is not in the foreground"
            else -> "Internal error"
        }

    override fun toString(): String = message

    companion object {
        @JvmField val INTERNAL = AdError(0)
        @JvmField val UNKNOWN_ERROR = AdError(0, "Unknown error")
        @JvmField val NOT_READY = AdError(1)
        @JvmField val EXPIRED = AdError(1, "Ad expired")
        @JvmField val NO_FILL = AdError(3)
        @JvmField val NO_BID = AdError(3, "No bid")
        @JvmField val REACHED_CAP = AdError(6)
        @JvmField val NOT_INITIALIZED = AdError(7)
        @JvmField val TIMEOUT = AdError(8)
        @JvmField val NO_CONNECTION = AdError(9)
    }
}

/** The same error under the name most of the mediation code uses. */
typealias AdStatus = AdError
