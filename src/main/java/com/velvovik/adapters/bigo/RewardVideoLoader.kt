package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.k
import com.velvovik.mediation.core.x
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

class RewardVideoLoader(request: x) : BigoBidAdapter<RewardVideoAd, RewardVideoAdWrapper>(request) {

    init {
        // Loading starts in the constructor, and this loader receives the load callbacks.
        RewardVideoAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                RewardVideoAdRequest.Builder()
                    .withSlotId(request.h())
                    .apply {
                        val bid = request.bidResponse
                        // A null or empty bid token is left off, so the slot is requested without
                        // one.
                        if (!bid.isNullOrEmpty()) {
                            withBid(request.bidResponse)
                        }
                    }
                    .build()
            )
    }

    override fun wrapAd(ad: RewardVideoAd): RewardVideoAdWrapper {
        return RewardVideoAdWrapper(ad, h())
    }

    override fun deliverAd(request: k, ad: RewardVideoAdWrapper) {
        request.u().W(ad)
    }

}
