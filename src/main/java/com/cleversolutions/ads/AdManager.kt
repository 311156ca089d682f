package com.cleversolutions.ads

/** A mediation manager, known by the CAS ID it was built for. */
interface AdManager {
    fun getManagerId(): String

    /** The CAS ID, as used for ad requests. */
    val unitId: String get() = getManagerId()
}
