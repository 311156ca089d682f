/*
 * Passes the outcome of Ogury bid token generation to the request that asked for it: the token on
 * success, or an AdStatus chosen from the error code on failure.
 */
package com.velvovik.adapters.ogury

import com.velvovik.internal.content.AdRequest2
import com.cleversolutions.ads.AdStatus
import com.ogury.ad.OguryBidTokenListener
import com.ogury.core.OguryError

class OguryBidTokenCallback(
    private val request: AdRequest2
) : OguryBidTokenListener {

    override fun onBidTokenGenerated(bidToken: String) {
        request.onSuccess(bidToken)
    }

    override fun onBidTokenGenerationFailed(error: OguryError) {
        request.onFailure(
            when (error.code) {
                4000 -> AdStatus.NO_BID
                4001 -> AdStatus(7, error.message)
                4100 -> AdStatus(10, error.message)
                else -> AdStatus(0, error.message)
            }
        )
    }

}
