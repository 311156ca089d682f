/*
 * Starts loading a Vungle native ad when constructed and, on success, wraps it in a VungleNativeAd
 * for the request. The loader only acts on the load result. Both the request and the ad are
 * cleared after the first result, so later callbacks report nothing.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError

internal class VungleNativeLoader(request: MediationNativeAdRequest) : BidResult,
    BaseAdListener {

    private var request: MediationNativeAdRequest? = request
    /**
     * The ad is built on the current activity when there is one, and on the request's context
     * otherwise.
     */
    private var nativeAd: NativeAd? = NativeAd(
        request.currentActivity() ?: request.context, request.unitId
    ).apply {
        adListener = this@VungleNativeLoader
        adOptionsPosition = request.adChoicesPlacement
        load(request.bidResponse)
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        val request = request ?: return
        val nativeAd = nativeAd ?: return
        // Both fields are nulled before the ad is handed over, so a repeated onAdLoaded returns
        // early.
        this.request = null
        this.nativeAd = null
        VungleNativeAd(nativeAd, request.unitId).apply {
            // Revenue precision is 1 when a bid response was used, otherwise 2.
            revenuePrecision = if (request.bidResponse != null) 1 else 2
            creativeId = nativeAd.creativeId
            // The ad's listener moves from the loader to the wrapper, so display callbacks reach
            // VungleNativeAd instead of the empty ones here.
            nativeAd.adListener = this
            request.onAdLoaded(this)
        }
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        request?.onFailure(VungleErrorMapper.toCasError(adError))
        request = null
        nativeAd = null
    }

    override fun onAdStart(baseAd: BaseAd) {

    }

    override fun onAdImpression(baseAd: BaseAd) {

    }

    override fun onAdClicked(baseAd: BaseAd) {

    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdEnd(baseAd: BaseAd) {

    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {

    }

}
