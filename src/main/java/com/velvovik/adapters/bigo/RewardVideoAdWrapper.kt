package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.w
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd

class RewardVideoAdWrapper(
    private val ad: RewardVideoAd,
    id: String
) : com.velvovik.mediation.core.b(19, id), RewardAdInteractionListener, w {

    override fun g0(listener: com.velvovik.mediation.api.b) {
        // An expired creative is refused before the listener is attached, so Bigo never calls back
        // into this wrapper for it.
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
     * Expired when either the mediation side or the Bigo ad reports expiry.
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
        listener?.C(this)
    }

    override fun onAdClicked() {
        listener?.S(this)
    }

    override fun onAdRewarded() {
        listener?.A(this)
    }

}
