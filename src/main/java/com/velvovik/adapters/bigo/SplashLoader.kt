package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.k
import com.velvovik.mediation.core.x
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

class SplashLoader(request: x) : BigoBidAdapter<SplashAd, SplashAdWrapper>(request) {

    init {
        // Loading starts in the constructor with this loader as the load listener.
        SplashAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                SplashAdRequest.Builder()
                    .withSlotId(request.h())
                    .withAppLogo(request.context.applicationInfo.logo)
                    .withAppName(request.e0().appName)
                    .apply {
                        val bid = request.bidResponse
                        // The bid token is sent only when it is non-empty.
                        if (!bid.isNullOrEmpty()) {
                            withBid(request.bidResponse)
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: SplashAd): SplashAdWrapper {
        return SplashAdWrapper(ad, h())
    }

    override fun deliverAd(request: k, ad: SplashAdWrapper) {
        request.u().W(ad)
    }

}
