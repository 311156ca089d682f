/*
 * Starts YSO Network and loads banners, interstitial and rewarded ads by the request's unit id.
 * Each load builds its work object from the request and passes that object to the SDK's load call
 * as the listener. It then returns the same object. Init reports success as soon as initialize
 * returns.
 */
package com.velvovik.adapters.ysonetwork

import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.ysocorp.ysonetwork.YsoNetwork

/**
 * Adapter of YSO Network (network 25): banners, interstitial and rewarded ads, each loaded by its
 * key and shown by the SDK.
 */
class YsoNetworkAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.ysocorp.ysonetwork.YNActivity")

    override fun initAds(request: MediationInitRequest) {
        // A missing app id is passed as the empty string.
        YsoNetwork.initialize(DebugConfig.contextService.getApplication(), request.appID.orEmpty())
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork =
        YsoBannerAd(request).also { YsoNetwork.bannerLoad(request.unitId, it) }

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork =
        YsoInterstitialAd(request).also { YsoNetwork.interstitialLoad(request.unitId, it) }

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork =
        YsoRewardedAd(request).also { YsoNetwork.rewardedLoad(request.unitId, it) }
}
