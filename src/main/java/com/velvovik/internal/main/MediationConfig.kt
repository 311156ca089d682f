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
}
