package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource

/**
 * The main adapter of each CAS ID, created on first use.
 */
object MainRegistry {
    private val adapters = HashMap<String, MainAdAdapter>()

    /** Entry of the mediation itself, used until a network source is selected. */
    @JvmField
    val emptyEntry = MediationEntry("Main", NetworkSource.forNetwork(33))

    /** CAS ID of the last load handed to a Core loader. */
    @JvmField
    @Volatile
    var currentCasId = ""

    /** Whether MREC shares the banner unit ids. */
    @JvmField
    var sharedMrec = false

    @JvmStatic
    fun adapterFor(casId: String): MainAdAdapter = synchronized(adapters) {
        adapters.getOrPut(casId) { MainAdAdapter(casId) }
    }

    @JvmStatic
    fun findAdapter(casId: String): MainAdAdapter? = synchronized(adapters) { adapters[casId] }
}
