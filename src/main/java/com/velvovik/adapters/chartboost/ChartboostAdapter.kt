package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.android.AdsDebugConfig

/**
 * Adapter of Chartboost (network 3). Only the SDK's ad classes are linked into the app, so its
 * start looks the SDK up by its activity; without the SDK the initialisation fails as not found.
 */
class ChartboostAdapter : MediationAdapter() {
    private val mediation by lazy { Mediation("CAS", AdsDebugConfig.getSDKVersion(), getAdapterVersion()) }

    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.chartboost.sdk.view.CBImpressionActivity")

    override fun initAds(request: MediationInitRequest) {
        getActivityClass()
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = ChartboostAd(request as AdRequest2, mediation)

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = ChartboostAd(request as AdRequest2, mediation)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = ChartboostAd(request as AdRequest2, mediation)
}
