package com.velvovik.internal.mediation

import com.velvovik.internal.content.ParameterStore

/**
 * One mediation unit of a CAS ID's configuration: its label (such as "Bid..." or "Core...") and
 * network, with the unit's parameters.
 */
class MediationEntry @JvmOverloads constructor(
    val label: String,
    val network: NetworkSource,
    parameters: HashMap<String, Any>? = null
) : ParameterStore(parameters) {

    val source: NetworkSource
        get() = network

    override val requestId: String
        get() = label

    override fun toString(): String = label
}
