package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationListener

/**
 * A loaded ad of a network: where it came from, what it pays and who listens to its events.
 */
abstract class MediationAd(
    @JvmField var sourceId: Int = 33,
    @JvmField var unitId: String = ""
) : AdLoadWork {
    @JvmField
    var sourceName: String = ""
    @JvmField
    var creativeId: String? = null
    @JvmField
    var cpm: Double = 0.0
    @JvmField
    var revenuePrecision: Int = 0
    @JvmField
    var extras: MediationParameters? = null
    @JvmField
    var listener: MediationListener? = null

    open fun isExpired(): Boolean = false

    /** Tells the network the price level the ad competes at. */
    open fun setCpmLevel(level: Int) {
    }

    /** Passes a value the app set for the ad on to the network. */
    open fun setCustomValue(value: String?) {
    }

    /** Passes a mediation event on to the network. */
    open fun notifyEvent(eventId: String) {
    }

    open fun destroy() {
        listener = null
    }
}
