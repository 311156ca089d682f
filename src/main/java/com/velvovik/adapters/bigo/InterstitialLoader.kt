package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.k
import com.velvovik.mediation.core.x
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

class InterstitialLoader(request: x) : BigoBidAdapter<InterstitialAd, InterstitialAdWrapper>(request) {

    init {
        // Loading starts in the constructor, and this loader is the load listener.
        InterstitialAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                InterstitialAdRequest.Builder()
                    .withSlotId(request.h())
                    .apply {
                        val bid = request.bidResponse
                        // The bid token is attached only when it is non-empty. Otherwise the slot
                        // is requested without one.
                        if (!bid.isNullOrEmpty()) {
                            withBid(request.bidResponse)
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: InterstitialAd): InterstitialAdWrapper {
        return InterstitialAdWrapper(ad, h())
    }

    override fun deliverAd(request: k, ad: InterstitialAdWrapper) {
        request.u().W(ad)
    }

}
