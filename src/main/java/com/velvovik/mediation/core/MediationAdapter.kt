/*
 * Base of each network adapter: its constructor links the shared AdapterInitializer back to it,
 * readiness and the log tag come from that initializer, and each loadAd overload left unoverridden
 * reports the format as not implemented.
 */
package com.velvovik.mediation.core

import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.AdapterInitializer

/**
 * Adapter of one ad network. Formats it cannot load answer "Format not implemented".
 */
abstract class MediationAdapter {
    @JvmField
    val config = AdapterInitializer()

    init {
        // The weak reference keeps the initializer from holding the adapter alive.
        config.adapterRef.reference = java.lang.ref.WeakReference(this)
    }

    /**
     * Ready only when the initializer's state is 2.
     */
    open val isInitialized: Boolean
        get() = config.initState == 2

    open val logTag: String
        get() = config.getLogTag()

    abstract fun getAdapterVersion(): String
    abstract fun getSDKVersion(): String
    abstract fun getActivityClass(): Class<*>
    abstract fun initAds(request: MediationInitRequest)

    open fun collectSignals(request: AdRequest2) {
        // By default the request fails at once with code 10.
        request.onFailure(com.cleversolutions.ads.AdStatus(10, "Signals not supported"))
    }

    open fun loadAd(request: MediationBannerAdRequest): AdLoadWork? = notImplemented(request)
    open fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork? = notImplemented(request)
    open fun loadAd(request: MediationRewardedAdRequest): AdLoadWork? = notImplemented(request)
    open fun loadAd(request: MediationAppOpenAdRequest): AdLoadWork? = notImplemented(request)
    open fun loadAd(request: MediationNativeAdRequest): AdLoadWork? = notImplemented(request)

    /**
     * The request must be an AdRequest2, or the cast throws.
     */
    private fun notImplemented(request: MediationRequest): AdLoadWork? {
        (request as AdRequest2).onFormatNotImplemented()
        return null
    }
}
