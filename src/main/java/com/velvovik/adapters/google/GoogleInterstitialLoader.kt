package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.BridgeErrors
import com.velvovik.adapters.google.core.GoogleAdSource
import com.velvovik.adapters.google.core.GoogleBannerBridge
import com.velvovik.mediation.core.g
import com.velvovik.mediation.core.k
import com.velvovik.mediation.core.x
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class GoogleInterstitialLoader(
    request: x
) : InterstitialAdLoadCallback(), GoogleAdSource, g {

    private var pendingRequest: x? = request
    override var config: GoogleBannerBridge? = null

    override fun E(request: k) {
        InterstitialAd.load(
            request.getContext(),
            request.h(),
            request.buildAdRequest(this),
            this
        )
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        // The request is answered only once; any later load result is dropped because
        // pendingRequest is already null.
        val request = pendingRequest ?: return
        pendingRequest = null
        val wrapper = GoogleInterstitialAd(ad)
        // The bridge is attached before the ad is handed to the request, so the ad arrives with it
        // in place.
        wrapper.setWrapper(BridgeErrors.instance.createWrapper(
            wrapper, this, ad.responseInfo, request
        ))
        request.W(wrapper)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The failure reaches the request only if no result has answered it yet.
        pendingRequest?.U(error.toAdError())
        pendingRequest = null
    }
}
