/*
 * Starts a Bigo rewarded video load in its constructor with the slot id, the shared extras from
 * buildExtras and an optional bid, and registers itself as the load listener. The BigoBidAdapter
 * base then calls wrapAd to build a RewardVideoAdWrapper and deliverAd to hand it to the request's
 * screen callback.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationScreenAdRequest
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

/**
 * Casting to AdRequest2 throws ClassCastException for any other request type.
 */
class RewardVideoLoader(request: MediationScreenAdRequest) : BigoBidAdapter<RewardVideoAd, RewardVideoAdWrapper>(request as AdRequest2) {

    init {
        RewardVideoAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(request.buildExtras())
            .build()
            .loadAd(
                RewardVideoAdRequest.Builder()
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

    override fun wrapAd(ad: RewardVideoAd): RewardVideoAdWrapper {
        return RewardVideoAdWrapper(ad, unitId)
    }

    override fun deliverAd(request: AdRequest2, ad: RewardVideoAdWrapper) {
        request.asScreenRequest().onAdLoaded(ad)
    }

}
