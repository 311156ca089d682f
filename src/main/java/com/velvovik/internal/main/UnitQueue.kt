package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationEntry
import com.cleversolutions.ads.AdStatus

/**
 * Units of one format: the primary (bidding) and secondary (waterfall) lists.
 */
class UnitQueue {
    @JvmField
    val primary = ArrayList<MediationEntry>()
    @JvmField
    val secondary = ArrayList<MediationEntry>()

    /** Drops the units of the failed network from the list. */
    fun notifyFailure(units: ArrayList<MediationEntry>, networkId: Int, error: AdStatus) {
        synchronized(units) { units.removeAll { it.network.networkId == networkId } }
    }
}
