package com.velvovik.adapters.exchange

import com.velvovik.adapters.exchange.bridge.BannerBridge
import com.velvovik.adapters.exchange.bridge.InterstitialBridge
import com.velvovik.adapters.exchange.bridge.NativeAdLoader2
import com.velvovik.adapters.exchange.nativead.NativeAdResponse
import com.velvovik.adapters.exchange.rendering.bidding.BidResponse
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import org.json.JSONObject

/**
 * Adapter of the exchange (network 11): the unit's bid is rendered by the exchange renderer as a
 * banner, an interstitial or rewarded ad, or a native ad. The renderer needs no start.
 */
class ExchangeAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The renderer's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.velvovik.adapters.exchange.rendering.views.AdActivity")

    override fun initAds(request: MediationInitRequest) {
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = BannerBridge(request, BidResponse(request.bidResponse))

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork =
        InterstitialBridge(request, BidResponse(request.bidResponse))

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork =
        InterstitialBridge(request, BidResponse(request.bidResponse))

    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork? {
        NativeAdLoader2(request, NativeAdResponse(JSONObject(request.bidResponse)))
        return null
    }
}
