/*
 * Adapts a loaded Bigo banner to the mediation banner contract. createView hands out the SDK's own
 * view, sized by the request, and registers this object as its interaction listener. After that,
 * SDK callbacks are relayed to the listener inherited from MediationAd. Expiry combines the base
 * check with the SDK flag, and destroy releases both.
 */
package com.velvovik.adapters.bigo

import android.view.View
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.BannerAd

class BannerAdWrapper(
    private val ad: BannerAd,
    placementId: String
) : MediationAd(19, placementId), AdInteractionListener, BannerMediationAd {

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        // The !! throws if the SDK returns no view. The interaction listener is attached only
        // here, so callbacks reach this wrapper only after a view has been created.
        return ad.adView()!!.apply {
            layoutParams = request.createLayoutParams()
            ad.setAdInteractionListener(this@BannerAdWrapper)
        }
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    override fun isExpired(): Boolean = super.isExpired() || ad.isExpired

    override fun onAdOpened() {

    }

    /**
     * The SDK error code is translated by toCASError in BigoUtils.
     */
    override fun onAdError(error: AdError) {
        listener?.onAdFailed(this, error.toCASError())
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed() {

    }

}
