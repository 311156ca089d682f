/*
 * Starts a Bigo native ad load in its constructor and registers itself as the load listener. The
 * BigoBidAdapter base then turns the result into a NativeAdWrapper and delivers it to the
 * request's native callback. Unlike the full-screen loaders, this loader attaches the interaction
 * listener at wrap time, since the wrapper never sets it itself.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationNativeAdRequest
import sg.bigo.ads.api.NativeAd
import sg.bigo.ads.api.NativeAdLoader
import sg.bigo.ads.api.NativeAdRequest

class NativeLoader(request: MediationNativeAdRequest) : BigoBidAdapter<NativeAd, NativeAdWrapper>(request as AdRequest2) {

    init {
        NativeAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                NativeAdRequest.Builder()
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

    override fun wrapAd(ad: NativeAd): NativeAdWrapper {
        // Attaching here lets impression, click and error callbacks reach the wrapper from the
        // moment it exists, before any views are registered.
        return NativeAdWrapper(ad, unitId).also {
            ad.setAdInteractionListener(it)
        }
    }

    override fun deliverAd(request: AdRequest2, ad: NativeAdWrapper) {
        request.asNativeRequest().onAdLoaded(ad)
    }

}
