/*
 * Turns the mediation's AppLovin requests into load work. Initialisation starts the AppLovin SDK
 * with the application from DebugConfig's context service and then reports success. Each loadAd
 * call returns a new work object for a banner, an interstitial or a rewarded ad.
 */
package com.velvovik.adapters.applovin

import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.demand.AppLovinDemandAd
import com.velvovik.adapters.applovin.demand.BannerAd2
import com.velvovik.adapters.applovin.demand.RewardedAd2
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of AppLovin (network 5): banners, interstitial and rewarded ads of the SDK's zones or
 * bid tokens.
 */
class AppLovinAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.applovin.adview.AppLovinFullscreenActivity")

    override fun initAds(request: MediationInitRequest) {
        AppLovinSdk.initializeSdk(DebugConfig.contextService.getApplication())
        // Success is reported as soon as initializeSdk returns, without waiting on any SDK
        // callback, so it does not show whether the SDK has finished starting.
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = BannerAd2()

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = AppLovinDemandAd()

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = RewardedAd2()
}
