/*
 * Callback that a request's load reports to; each method takes the request it concerns, so one
 * listener can serve several requests.
 */
package com.velvovik.mediation.api

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdStatus

/**
 * Receives the results of a request's load.
 */
interface BridgeListener {
    val logTag: String
    fun onAdLoaded(request: AdRequest2, ad: MediationAd)
    fun onAdFailed(request: AdRequest2, error: AdStatus)
    fun setAd(request: AdRequest2, bidResult: BidResult?)
    /**
     * Has an empty default, so listeners need not override it; work may be null.
     */
    fun onLoadStarted(request: AdRequest2, work: AdLoadWork?) {}
}
