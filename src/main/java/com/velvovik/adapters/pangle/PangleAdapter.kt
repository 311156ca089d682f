/*
 * Starts Pangle and loads five formats. Each load calls that format's static SDK loadAd with the
 * unit id, an SDK request object and a load listener built on the mediation request. Every load
 * returns null, so the result reaches the core only through the listener, never through a returned
 * work object. Init reports success from the SDK's init callback. Bid tokens come from a
 * BiddingTokenRequest built on the request.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of Pangle (network 24): each format loads through the SDK's ad class with its load
 * listener; bid tokens come from the SDK.
 */
class PangleAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity")

    override fun initAds(request: MediationInitRequest) {
        // The config carries only the app id, and a missing one becomes the empty string.
        val config = PAGConfig.Builder().appId(request.appID.orEmpty()).build()
        // onSuccess waits for Pangle's init callback instead of running when init returns.
        PAGSdk.init(DebugConfig.contextService.getApplication(), config) { request.onSuccess() }
    }

    /**
     * The token is produced by BiddingTokenRequest, which is given the request.
     */
    override fun collectSignals(request: AdRequest2) = BiddingTokenRequest(request).requestBiddingToken()

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork? {
        // Only banners pass a size, taken from the mediation request. The other formats pass a
        // request object built with no arguments.
        PAGBannerAd.loadAd(request.unitId, PAGBannerRequest(request.toBannerSize()), BannerLoadListener(request))
        // Null work: BannerLoadListener alone answers the request.
        return null
    }

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork? {
        PAGInterstitialAd.loadAd(request.unitId, PAGInterstitialRequest(), InterstitialLoadListener(request))
        return null
    }

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork? {
        PAGRewardedAd.loadAd(request.unitId, PAGRewardedRequest(), RewardedLoadListener(request))
        return null
    }

    /**
     * App open follows the same pattern; AppOpenLoadListener answers the request.
     */
    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadWork? {
        PAGAppOpenAd.loadAd(request.unitId, PAGAppOpenRequest(), AppOpenLoadListener(request))
        return null
    }

    /**
     * Native ads likewise load with no returned work; NativeLoadListener reports the result.
     */
    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork? {
        PAGNativeAd.loadAd(request.unitId, PAGNativeRequest(), NativeLoadListener(request))
        return null
    }
}
