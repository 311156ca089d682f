package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.w
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener

class SplashAdWrapper(
    private val ad: SplashAd,
    placementId: String
) : com.velvovik.mediation.core.b(19, placementId), w, SplashAdInteractionListener {

    override fun g0(listener: com.velvovik.mediation.api.b) {
        // An expired creative is refused before the listener is attached, so no Bigo callbacks
        // arrive for it.
        if (ad.isExpired) {
            listener.z(this, com.cleversolutions.ads.b.NOT_READY)
            return
        }
        ad.setAdInteractionListener(this)
        ad.show(listener.getContextService().b())
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    /**
     * Expired when either side reports expiry.
     */
    override fun isExpired(): Boolean = super.isExpired() || ad.isExpired

    override fun onAdImpression() {
        listener?.s(this)
    }

    override fun onAdOpened() {
        listener?.a(this)
    }

    override fun onAdError(error: AdError) {
        listener?.z(this, error.toCASError())
    }

    override fun onAdClosed() {
    }

    override fun onAdClicked() {
        listener?.S(this)
    }

    override fun onAdFinished() {
    }

    /**
     * Only a skip reaches listener C here. onAdClosed and onAdFinished forward nothing.
     */
    override fun onAdSkipped() {
        listener?.C(this)
    }

}
