package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.k
import com.velvovik.mediation.core.o
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

class BannerLoader(request: o) : BigoBidAdapter<BannerAd, BannerAdWrapper>(request) {

    init {
        // Loading starts in the constructor, and this loader receives the load callbacks.
        BannerAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                BannerAdRequest.Builder()
                    .withSlotId(request.h())
                    .withAdSizes(
                        if (request.L() == 2) {
                            AdSize.MEDIUM_RECTANGLE
                        } else {
                            AdSize.BANNER
                        }
                    )
                    .apply {
                        val bid = request.getBidResponse()
                        // A null or empty bid token is omitted from the request.
                        if (!bid.isNullOrEmpty()) {
                            withBid(request.getBidResponse())
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: BannerAd): BannerAdWrapper {
        return BannerAdWrapper(ad, h())
    }

    override fun deliverAd(request: k, ad: BannerAdWrapper) {
        request.Z().I(ad)
    }

}
