package com.velvovik.internal.content

import com.velvovik.internal.mediation.NetworkSource

/**
 * Extras carried by a MediationAd. The tracker reads the label, mediation and source from them.
 */
internal class AdUnitExtras(
    extras: HashMap<String, Any>?,
    val unitLabel: String,
    val mediation: String,
    val source: NetworkSource
) : ParameterStore(extras) {

    /**
     * The unit label doubles as the request id.
     */
    override val requestId: String
        get() = unitLabel

}
