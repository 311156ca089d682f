package com.velvovik.internal.mediation

/** Receives the load results of the slots it handles. */
internal interface ResponseHandler {
    val logTag: String

    fun onResponse(slot: MediationAdSlot, loaded: Boolean)
}
