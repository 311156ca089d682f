package com.velvovik.adapters.bigo

import android.view.View
import com.velvovik.mediation.core.n
import com.velvovik.mediation.core.o
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.BannerAd

class BannerAdWrapper(
    private val ad: BannerAd,
    placementId: String
) : com.velvovik.mediation.core.b(19, placementId), AdInteractionListener, n {

    override fun N(request: o, listener: com.velvovik.mediation.api.b): View {
        // Throws if Bigo returns no view. The interaction listener is attached only once the view
        // is handed out, so earlier events are not forwarded.
        return ad.adView()!!.apply {
            layoutParams = request.J()
            ad.setAdInteractionListener(this@BannerAdWrapper)
        }
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    /**
     * Expired when either side reports expiry.
     */
    override fun isExpired(): Boolean = super.isExpired() || ad.isExpired

    override fun onAdOpened() {

    }

    override fun onAdError(error: AdError) {
        listener?.z(this, error.toCASError())
    }

    override fun onAdImpression() {
        listener?.s(this)
    }

    override fun onAdClicked() {
        listener?.S(this)
    }

    override fun onAdClosed() {

    }

}
