/*
 * Loads a Facebook interstitial from a bid as soon as it is constructed and maps the SDK's
 * InterstitialAdListener callbacks onto the mediation flow. Load success or error goes once to the
 * pending request, which is then cleared; display, dismissal, click and impression events go to
 * listener.
 */
package com.velvovik.adapters.facebook

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

internal class FacebookInterstitial(
    request: MediationScreenAdRequest
) : MediationAd(), FullScreenAd, BidResult, InterstitialAdListener {

    private val interstitialAd = InterstitialAd(request.context, request.unitId)
    private var request: MediationScreenAdRequest? = request

    init {
        FacebookUtils.bindRequest(interstitialAd, request)

        interstitialAd.loadAd(
            interstitialAd
                .buildLoadAdConfig()
                .withAdListener(this)
                .withBid(request.bidResponse)
                .build()
        )
    }

    /**
     * An ad the SDK has invalidated is reported to the given listener as EXPIRED and is not shown;
     * otherwise the SDK shows it, and later events go through the listener property rather than
     * this parameter.
     */
    override fun show(listener: MediationListener) {
        if (interstitialAd.isAdInvalidated) {
            listener.onAdFailed(this, AdStatus.EXPIRED)
            return
        }
        interstitialAd.show()
    }

    /**
     * Base teardown runs first, then the SDK ad is released.
     */
    override fun destroy() {
        super.destroy()
        interstitialAd.destroy()
    }

    override fun onAdClicked(ad: Ad?) {
        listener?.onAdClicked(this)
    }

    override fun onAdLoaded(ad: Ad?) {
        request?.notifyLoaded(this)
        request = null
    }

    override fun onError(ad: Ad, error: AdError) {
        request?.onFailure(FacebookUtils.toMediationError(error))
        request = null
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        listener?.onAdDismissed(this)
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        listener?.onAdShown(this)
    }

    override fun onLoggingImpression(ad: Ad?) {
        listener?.onAdImpression(this)
    }
}
