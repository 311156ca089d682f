package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.api.MediationListener
import com.cleversolutions.ads.AdStatus
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.common.OguryMediation

class OguryInterstitial(
    request: InterstitialAdRequest,
    mediation: OguryMediation
) : MediationAd(), OguryInterstitialAdListener, FullScreenAd, BidResult {

    private val interstitialAd = OguryInterstitialAd(
        request.context,
        request.unitId,
        mediation
    )
    /**
     * Cleared after the first load result, so the request receives only one onLoaded or onFailure.
     */
    private var request: InterstitialAdRequest? = request

    init {
        interstitialAd.setListener(this)
        // If the SDK object already holds a loaded ad, it is reported at once and no new load
        // starts.
        if (interstitialAd.isLoaded)
            request.onLoaded(this)
        else
            interstitialAd.load(request.bidResponse)
    }

    override fun onAdImpression(ad: OguryInterstitialAd) {
        listener?.onImpression(this)
    }

    override fun onAdLoaded(ad: OguryInterstitialAd) {
        request?.onLoaded(this)
        request = null
    }

    override fun onAdClicked(ad: OguryInterstitialAd) {
        listener?.onClicked(this)
    }

    override fun onAdError(ad: OguryInterstitialAd, error: OguryAdError) {
        // Show errors go to the show listener. Every other error type ends the pending load
        // request.
        if (error.type == OguryAdError.Type.SHOW_ERROR)
            listener?.onShowFailed(this, error.toAdError())
        else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    override fun showAd(listener: MediationListener) {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            // onShown is reported as soon as show() returns, without waiting for the impression
            // callback.
            listener.onShown(this)
        } else {
            listener.onShowFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onAdClosed(ad: OguryInterstitialAd) {
        listener?.onClosed(this)
    }
}
