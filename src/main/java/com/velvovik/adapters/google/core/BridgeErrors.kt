package com.velvovik.adapters.google.core

import android.os.Bundle
import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Links Google loads with the CAS core ads delivered through Google mediation, and builds the
 * errors such a bridge answers Google with.
 */
object BridgeErrors {

    /**
     * Wait before an impression is counted for an ad whose revenue is not precise.
     */
    const val impressionDelay = 1000L

    private val lastAdId = AtomicInteger()

    /**
     * The bridge answers "no fill" in its own domain, which toAdError maps back to NO_FILL.
     */
    fun createError(): AdError {
        return AdError(3, "No fill", "com.velvovik")
    }

    /**
     * A core source's bridge travels with the request in the network extras, so the ad it loads
     * for Google mediation can be matched with this load.
     */
    fun createBannerBridge(request: AdRequest2, builder: AdRequest.Builder): GoogleBannerBridge {
        val bridge = GoogleBannerBridge(
            lastAdId.incrementAndGet(),
            request.format,
            (request as? MultiImageAdRequest)?.adSize
        )
        val extras = Bundle(1)
        extras.putParcelable("cas_bridge", BridgeParcel(bridge.getAdId(), bridge))
        builder.addNetworkExtrasBundle(GoogleBannerBridge::class.java, extras)
        return bridge
    }

    /**
     * Returns the core ad applied through the source's bridge, or null when the Google response
     * won: the bridge's held ad then loses to Google (network 0). The bridge is used once.
     */
    fun createBridge(
        ad: MediationAd,
        source: GoogleAdSource,
        info: ResponseInfo?,
        request: AdRequest2
    ): AdBridge? {
        val bridge = source.adapterListener ?: return null
        source.adapterListener = null
        return bridge.takeLoadedAd(0)
    }

    fun describeParameters(parameters: Bundle): String {
        return parameters.keySet().joinToString(", ", "{", "}") { "$it=${parameters.get(it)}" }
    }

    fun applyNativeConfig(request: AdRequest2, config: MediationNativeAdConfiguration) {
        val options = config.nativeAdOptions
        request.asNativeRequest().adChoicesPlacement = options.adChoicesPlacement
        options.videoOptions?.let { request.asNativeRequest().muted = it.startMuted }
    }
}
