/*
 * Starts Unity Ads, supplies bid tokens, and returns a new work object for each load. Interstitial
 * and rewarded loads share the same full-screen work type. No work object here is given the
 * request. Init reports success as soon as initialize returns.
 */
package com.velvovik.adapters.unity

import com.unity3d.ads.UnityAds
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of Unity Ads (network 4): banners, interstitial and rewarded ads, and bid tokens.
 */
class UnityAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.unity3d.services.ads.adunit.AdUnitActivity")

    override fun initAds(request: MediationInitRequest) {
        // Test mode follows the debug configuration at the moment of init. A missing app id
        // becomes the empty string.
        UnityAds.initialize(DebugConfig.contextService.getApplication(), request.appID.orEmpty(), DebugConfig.isTestModeEnabled())
        request.onSuccess()
    }

    /**
     * The token comes back through UnityTokenListener, which is given the request.
     */
    override fun collectSignals(request: AdRequest2) = UnityAds.getToken(UnityTokenListener(request))

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = UnityBannerAd()

    /**
     * Interstitial and rewarded both get a fresh UnityFullscreenAd.
     */
    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = UnityFullscreenAd()

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = UnityFullscreenAd()
}
