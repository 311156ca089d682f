/*
 * Starts a Bigo banner load as soon as the loader is constructed and registers itself as the load
 * listener. The BigoBidAdapter base then turns the result into a wrapper through wrapAd and hands
 * it on through deliverAd. The request carries the slot id, one ad size, the extras from
 * buildExtras and, when present, a bid payload.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MultiImageAdRequest
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

/**
 * The cast to AdRequest2 throws ClassCastException for any other request type, before any load
 * starts.
 */
class BannerLoader(request: MultiImageAdRequest) : BigoBidAdapter<BannerAd, BannerAdWrapper>(request as AdRequest2) {

    init {
        BannerAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                BannerAdRequest.Builder()
                    .withSlotId(request.unitId)
                    .withAdSizes(
                        if (request.sizeIndex == 2) {
                            // A sizeIndex of 2 asks for the medium rectangle, and every other
                            // index gets the standard banner size.
                            AdSize.MEDIUM_RECTANGLE
                        } else {
                            AdSize.BANNER
                        }
                    )
                    .apply {
                        val bid = request.bidResponse
                        // A null or empty bid response skips withBid entirely.
                        if (!bid.isNullOrEmpty()) {
                            withBid(request.bidResponse)
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: BannerAd): BannerAdWrapper {
        return BannerAdWrapper(ad, unitId)
    }

    override fun deliverAd(request: AdRequest2, ad: BannerAdWrapper) {
        // The wrapper is passed to the banner-specific callback of the same request the loader was
        // built with.
        request.asBannerRequest().onBannerAdLoaded(ad)
    }

}
