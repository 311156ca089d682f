/*
 * Hands the mediation's Bigo requests to the Bigo loader of each format. Initialisation builds the
 * SDK config from the request's app id and starts the SDK with the application from DebugConfig's
 * context service. Each loadAd call wraps its request in a new loader: banner, interstitial,
 * rewarded, app-open or native.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

/**
 * Adapter of Bigo Ads (network 19): each format loads through its Bigo loader, app-open ads as
 * splash ads.
 */
class BigoAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("sg.bigo.ads.api.AdActivity")

    override fun initAds(request: MediationInitRequest) {
        // A null app id becomes an empty string, so the config builder is always given a value.
        val config = AdConfig.Builder().setAppId(request.appID.orEmpty()).build()
        // Success is reported only from the completion callback that BigoAdSdk.initialize is
        // given, not when the call returns.
        BigoAdSdk.initialize(DebugConfig.contextService.getApplication(), config) { request.onSuccess() }
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = BannerLoader(request)

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = InterstitialLoader(request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = RewardVideoLoader(request)

    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadWork = SplashLoader(request)

    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork = NativeLoader(request)
}
