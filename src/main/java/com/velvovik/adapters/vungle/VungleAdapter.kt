/*
 * Starts Vungle and maps each format to its load path. Interstitial and rewarded share
 * VungleFullscreenAd. The rewarded one is built around a RewardedAd created here from the
 * request's context and unit id. Native loads build a VungleNativeLoader and return null, so no
 * work object is handed back. Init reports success from the SDK's callback, and bid tokens come
 * from a VungleBidTokenRequest.
 */
package com.velvovik.adapters.vungle

import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAds

/**
 * Adapter of Vungle (network 1): banners, interstitial and rewarded ads through the SDK's
 * full-screen ads, native ads, and bid tokens.
 */
class VungleAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.vungle.ads.internal.ui.VungleActivity")

    override fun initAds(request: MediationInitRequest) {
        // onSuccess runs only when Vungle's init callback fires. A missing app id becomes the
        // empty string.
        VungleAds.init(DebugConfig.contextService.getApplication(), request.appID.orEmpty()) { request.onSuccess() }
    }

    /**
     * The token lookup is done by VungleBidTokenRequest, built on the request.
     */
    override fun collectSignals(request: AdRequest2) = VungleBidTokenRequest(request).requestBidToken()

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = VungleBannerAdapter()

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = VungleFullscreenAd(request)

    /**
     * The rewarded path builds the SDK's RewardedAd first and wraps it. The interstitial path
     * passes only the request.
     */
    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork =
        VungleFullscreenAd(RewardedAd(request.context, request.unitId), request)

    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork? {
        // Constructing the loader is all this load does; null is returned instead of work.
        VungleNativeLoader(request)
        return null
    }
}
