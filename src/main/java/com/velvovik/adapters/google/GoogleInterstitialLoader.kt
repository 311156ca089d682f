/*
 * Loads a Google interstitial for a MediationScreenAdRequest and reports one outcome. startOnUi
 * starts the load with this object as callback. Both onAdLoaded and onAdFailedToLoad consume
 * pendingRequest, so only the first result reaches the request and later ones are dropped.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.BridgeErrors
import com.velvovik.adapters.google.core.GoogleAdSource
import com.velvovik.adapters.google.core.GoogleBannerBridge
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.UiLoadWork
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class GoogleInterstitialLoader(
    request: MediationScreenAdRequest
) : InterstitialAdLoadCallback(), GoogleAdSource, UiLoadWork {

    private var pendingRequest: MediationScreenAdRequest? = request
    override var adapterListener: GoogleBannerBridge? = null

    /**
     * The request argument supplies the context, unit id and built ad request, while results go to
     * pendingRequest from the constructor.
     */
    override fun startOnUi(request: AdRequest2) {
        InterstitialAd.load(
            request.context,
            request.unitId,
            buildAdRequest(request, this),
            this
        )
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        val request = pendingRequest ?: return
        pendingRequest = null
        val wrapper = GoogleInterstitialAd(ad)
        // The bridge is built and attached before the request gets the ad, so the ad already holds
        // it when shown.
        wrapper.setWrapper(BridgeErrors.createBridge(
            wrapper, this, ad.responseInfo, request as AdRequest2
        ))
        request.onAdLoaded(wrapper)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // A safe call, so a failure after a result or a second failure does nothing.
        pendingRequest?.onFailure(error.toAdError())
        pendingRequest = null
    }
}
