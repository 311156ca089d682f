package com.velvovik.adapters.ironsource.core

import com.cleversolutions.ads.AdStatus
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.velvovik.mediation.core.FullScreenAd

/**
 * The CAS custom-network instance LevelPlay creates for a CAS instance of its waterfall, whose
 * name is its floor: it loads through the adapter the CAS IronSource adapter registered for the ad
 * unit, and shows the core ad applied to the wrapper of its floor.
 */
class CASCustomAdapter : BaseAdAdapter(), AdBridge {

    private var wrapper: AdWrapper? = null

    override fun setWrapper(wrapper: AdWrapper) {
        this.wrapper = wrapper
    }

    override fun loadAd(adData: AdData, listener: AdapterAdListener) {
        AdapterRegistry.load(adData, this, listener)
    }

    /**
     * The wrapper hears the core ad's show events; without a full-screen ad applied, the show
     * fails with the "not ready" status.
     */
    override fun showAd(adData: AdData, listener: AdapterAdInteractionListener) {
        val wrapper = wrapper
        val ad = wrapper?.appliedAd()
        if (wrapper == null || ad !is FullScreenAd) {
            val status = AdStatus.NOT_READY
            listener.onAdShowFailed(status.code, status.message)
            return
        }
        ad.show(wrapper)
    }
}
