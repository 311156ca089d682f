package com.velvovik.internal.services

import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdStatus

/**
 * A failure report of a network for a CAS ID: the flags say what failed. Running it sends the
 * statistics event.
 */
class ErrorEvent(
    val flags: Int,
    val casId: String,
    val error: AdStatus?,
    val networkId: Int,
    val format: AdFormat,
    val unit: MediationEntry?
) : Runnable {
    override fun run() {
        val event = MainRegistry.adapterFor(casId).createEvent(3) ?: return
        event.setFormat(format)
        event.params.name("flags")
        event.params.value(flags)
        event.params.name("network")
        event.params.value(networkId)
        unit?.let {
            event.params.name("unit")
            event.params.value(it.label)
        }
        error?.let {
            event.params.name("error")
            event.params.value(it.code)
        }
        event.send()
    }
}
