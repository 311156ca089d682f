package com.applovin.mediation.adapters

import android.content.Context
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.adapters.applovin.core.AdapterBridge
import com.velvovik.mediation.core.MediationAd

/**
 * The adapter MAX loads for the CAS core network. It holds one load: the floor parsed from the
 * placement, the bridge to the MAX listener of the format, and the core ad applied to it.
 */
class CASBridgeMediationAdapter(val context: Context) {

    var floor: Double? = null

    var wrapper: AdapterBridge? = null

    var activeAd: MediationAd? = null

    /**
     * A failed load reaches MAX through the format's bridge.
     */
    fun onLoadError(error: MaxAdapterError) {
        wrapper?.onLoadFailed(error)
    }
}
