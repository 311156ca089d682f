/*
 * Starts a Bigo splash ad load in its constructor and registers itself as the load listener. The
 * BigoBidAdapter base then uses wrapAd and deliverAd to pass a SplashAdWrapper to the request's
 * screen callback. Besides the slot id, the shared extras and an optional bid, the request carries
 * the host app's logo resource and label, both read from the request context.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationScreenAdRequest
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

class SplashLoader(request: MediationScreenAdRequest) : BigoBidAdapter<SplashAd, SplashAdWrapper>(request as AdRequest2) {

    init {
        SplashAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                SplashAdRequest.Builder()
                    .withSlotId(request.unitId)
                    .withAppLogo(request.context.applicationInfo.logo)
                    .withAppName(request.context.applicationInfo.loadLabel(request.context.packageManager).toString())
                    .apply {
                        val bid = request.bidResponse
                        if (!bid.isNullOrEmpty()) {
                            // Only a non-empty bid response is attached to the request.
                            withBid(request.bidResponse)
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: SplashAd): SplashAdWrapper {
        return SplashAdWrapper(ad, unitId)
    }

    override fun deliverAd(request: AdRequest2, ad: SplashAdWrapper) {
        request.asScreenRequest().onAdLoaded(ad)
    }

}
