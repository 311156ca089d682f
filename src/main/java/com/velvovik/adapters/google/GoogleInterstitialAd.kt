/*
 * Wraps a loaded Google InterstitialAd as a full-screen MediationAd. The loader attaches an
 * AdBridge through setWrapper, and show passes that bridge to a FullScreenListener that receives
 * both content and paid-event callbacks. destroy detaches the content callback and destroys the
 * bridge.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class GoogleInterstitialAd(
    private val interstitialAd: InterstitialAd
): MediationAd(), FullScreenAd {

    private var wrapper: AdBridge? = null

    fun setWrapper(wrapper: AdBridge?) {
        this.wrapper = wrapper
    }

    override fun show(listener: MediationListener) {
        // When no activity is returned, show stops here and no callback is installed.
        val activity = listener.requireActivityFor(this) ?: return
        val contentCallback = FullScreenListener(this, wrapper)
        interstitialAd.fullScreenContentCallback = contentCallback
        interstitialAd.onPaidEventListener = contentCallback
        interstitialAd.setImmersiveMode(true)
        interstitialAd.show(activity)
    }

    override fun destroy() {
        super.destroy()
        interstitialAd.fullScreenContentCallback = null
        wrapper?.destroyAd()
        // Nulled so that a repeated destroy does not call destroyAd twice.
        wrapper = null
    }
}
