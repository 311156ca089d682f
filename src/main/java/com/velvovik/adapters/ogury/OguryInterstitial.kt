/*
 * Adapts an Ogury interstitial to the mediation full-screen ad. Construction sets the listener and
 * either reports an already loaded ad at once or loads with the request's bid response. Load
 * success or a non-show error answers the pending request, which is then cleared. Impressions,
 * clicks, show errors and dismissal go to the inherited listener. show plays the ad only if Ogury
 * reports it loaded.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.api.MediationListener
import com.cleversolutions.ads.AdStatus
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.common.OguryMediation

class OguryInterstitial(
    request: MediationInterstitialAdRequest,
    mediation: OguryMediation
) : MediationAd(), OguryInterstitialAdListener, FullScreenAd, BidResult {

    private val interstitialAd = OguryInterstitialAd(
        request.context,
        request.unitId,
        mediation
    )
    private var request: MediationInterstitialAdRequest? = request

    init {
        interstitialAd.setListener(this)
        // An ad that is already loaded is reported at once, without starting a new load.
        if (interstitialAd.isLoaded)
            request.notifyLoaded(this)
        else
            interstitialAd.load(request.bidResponse)
    }

    override fun onAdImpression(ad: OguryInterstitialAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryInterstitialAd) {
        request?.notifyLoaded(this)
        request = null
    }

    override fun onAdClicked(ad: OguryInterstitialAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryInterstitialAd, error: OguryAdError) {
        // Show errors go to the listener, and all other errors fail the pending request.
        if (error.type == OguryAdError.Type.SHOW_ERROR)
            listener?.onAdFailed(this, error.toAdError())
        else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    /**
     * Uses the listener passed in and reports the ad as shown right after calling show(), without
     * waiting for an Ogury callback. An unloaded ad fails with NOT_READY.
     */
    override fun show(listener: MediationListener) {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            listener.onAdShown(this)
        } else {
            listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onAdClosed(ad: OguryInterstitialAd) {
        listener?.onAdDismissed(this)
    }
}
