/*
 * Generates a Google query-info string for a request and returns it through request.onSuccess, or
 * reports a failure through request.onFailure. requestQuery picks the Google ad format and builds
 * the ad request with no source, so the bid-related extras and the 15000 ms timeout apply. It then
 * starts generation with this object as the callback.
 */
package com.velvovik.adapters.google

import com.velvovik.internal.content.AdRequest2
import com.cleversolutions.ads.AdStatus
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

class QueryInfoLoader(private val request: AdRequest2) : QueryInfoGenerationCallback() {

    fun requestQuery() {
        val format = when {
            request.format.isAdView() -> AdFormat.BANNER
            else -> when (request.format.index) {
                1 -> AdFormat.INTERSTITIAL
                2 -> AdFormat.REWARDED
                3 -> AdFormat.APP_OPEN_AD
                4 -> AdFormat.NATIVE
                else -> {
                    // Format indexes outside 1 to 4 fail with status 10 before any generation
                    // starts.
                    request.onFailure(AdStatus(10, "Unsupported ad format"))
                    return
                }
            }
        }

        val adRequest = buildAdRequest(request, null)
        QueryInfo.generate(request.context, format, adRequest, this)
    }

    override fun onSuccess(queryInfo: QueryInfo) {
        request.onSuccess(queryInfo.query)
    }

    override fun onFailure(errorMessage: String) {
        request.onFailure(AdStatus(0, errorMessage))
    }
}
