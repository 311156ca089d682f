package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationEntry

/**
 * Mediation units of one CAS ID and, per format index, the CPM of each unit.
 */
class MediationConfig {
    @JvmField
    val units = ArrayList<MediationEntry>()
    @JvmField
    val cpms = arrayOfNulls<FloatArray>(7)
    /** Banner refresh interval in seconds from the configuration; -1 when not set. */
    @JvmField
    var refreshSec = -1
}
