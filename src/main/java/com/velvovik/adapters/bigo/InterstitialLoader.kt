/*
 * Starts a Bigo interstitial load in its constructor with the slot id, the shared extras and an
 * optional bid, and registers itself as the load listener. The BigoBidAdapter base receives the
 * loaded ad. wrapAd turns it into an InterstitialAdWrapper, and deliverAd passes that to the
 * request's screen callback.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationScreenAdRequest
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

/**
 * The cast to AdRequest2 throws ClassCastException for any other request type.
 */
class InterstitialLoader(request: MediationScreenAdRequest) : BigoBidAdapter<InterstitialAd, InterstitialAdWrapper>(request as AdRequest2) {

    init {
        InterstitialAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                InterstitialAdRequest.Builder()
                    .withSlotId(request.unitId)
                    .apply {
                        val bid = request.bidResponse
                        // Only a non-empty bid response is attached to the request.
                        if (!bid.isNullOrEmpty()) {
                            withBid(request.bidResponse)
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: InterstitialAd): InterstitialAdWrapper {
        return InterstitialAdWrapper(ad, unitId)
    }

    override fun deliverAd(request: AdRequest2, ad: InterstitialAdWrapper) {
        request.asScreenRequest().onAdLoaded(ad)
    }

}
