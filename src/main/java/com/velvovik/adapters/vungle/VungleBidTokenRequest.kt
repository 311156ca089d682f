/*
 * Checks the Vungle placement configuration against the request, then asks the Vungle SDK for a
 * bidding token with this object as the callback. A collected token goes to request.onSuccess, and
 * a token error goes to onFailure with code 0.
 */
package com.velvovik.adapters.vungle

import com.velvovik.internal.content.AdRequest2
import com.cleversolutions.ads.AdStatus
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.VungleAds
import com.vungle.ads.internal.ConfigManager

internal class VungleBidTokenRequest(private val request: AdRequest2) :
    BidTokenCallback {

    fun requestBidToken() {
        val placement = ConfigManager.getPlacement(request.unitId)
        // When no placement is configured for the unit id, both checks are skipped and the token
        // is requested directly.
        if (placement != null) {
            // Checks that the placement type configured on the network matches the requested format
            val formatValid = when (request.format.index) {
                0, 6 -> placement.isBanner || placement.isInline
                1 -> placement.isInterstitial
                2 -> placement.isRewardedVideo
                3 -> placement.isAppOpen
                4 -> placement.isNative
                5 -> placement.isMREC
                else -> true
            }
            if (!formatValid) {
                request.onFailure(AdStatus(10, "Placement format is invalid"))
                return
            }
            // A request whose id contains "Bid" needs a header-bidding placement; without one it
            // fails with code 10 and no token is requested.
            if (request.requestId.contains("Bid") && !placement.headerBidding) {
                request.onFailure(AdStatus(10, "Placement is not bidding"))
                return
            }
        }

        VungleAds.getBiddingToken(request.context, this)
    }

    override fun onBidTokenCollected(bidToken: String) {
        request.onSuccess(bidToken)
    }

    override fun onBidTokenError(errorMessage: String) {
        request.onFailure(AdStatus(0, errorMessage))
    }

}
