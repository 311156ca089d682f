package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.core.w
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class GoogleInterstitialAd(
    private val interstitialAd: InterstitialAd
): com.velvovik.mediation.core.b(), w {

    private var wrapper: AdBridge? = null

    fun setWrapper(wrapper: AdBridge?) {
        this.wrapper = wrapper
    }

    override fun g0(listener: com.velvovik.mediation.api.b) {
        // Without an activity from the listener, nothing is attached or shown.
        val activity = listener.j0(this) ?: return
        val contentCallback = FullScreenListener(this, wrapper)
        // One object receives both the full-screen callbacks and the paid events.
        interstitialAd.fullScreenContentCallback = contentCallback
        interstitialAd.onPaidEventListener = contentCallback
        interstitialAd.setImmersiveMode(true)
        interstitialAd.show(activity)
    }

    override fun destroy() {
        super.destroy()
        // Detached so that no full-screen event reaches this ad after destroy.
        interstitialAd.fullScreenContentCallback = null
        wrapper?.destroyAd()
        wrapper = null
    }
}
