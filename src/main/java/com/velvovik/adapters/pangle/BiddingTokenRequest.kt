/*
 * Collects a Pangle bidding token for one request. requestBiddingToken applies user data and
 * builds a bidding request from the unit id, the pag_adx_id parameter and, for ad-view formats, a
 * banner size. The SDK then calls back with the token.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.velvovik.internal.content.AdRequest2

internal class BiddingTokenRequest(
    private val request: AdRequest2
) : BiddingTokenCallback {

    fun requestBiddingToken() {
        request.applyUserData()

        val biddingRequest = PAGBiddingRequest().apply {
            setSlotId(request.unitId)
            setAdxId(request.getStringParameter("pag_adx_id"))
            if (request.format.isAdView()) {
                setBannerSize(request.asBannerRequest().toBannerSize())
            }
        }
        PAGSdk.getBiddingToken(request.context, biddingRequest, this)
    }

    override fun onBiddingTokenCollected(token: String?) {
        // A null token is passed on as an empty string, not as a failure.
        request.onSuccess(token.orEmpty())
    }
}
