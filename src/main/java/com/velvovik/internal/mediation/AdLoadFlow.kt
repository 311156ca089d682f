package com.velvovik.internal.mediation

import com.velvovik.internal.content.AdRequest2

/**
 * One load of a format through its task handlers: the handlers report their tasks and prices
 * here, and the flow resumes once a handler is done.
 */
internal interface AdLoadFlow {
    val logTag: String

    /** The request being loaded, or null when no load parameters are set. */
    val loadRequest: AdRequest2?

    /** Only handlers of this priority run in the current pass. */
    val priority: Int

    val bidFloor: Double

    fun trackTask(task: MediationAdSlot, handler: TaskHandler)

    fun updatePrice(price: Double)

    fun resume()
}
