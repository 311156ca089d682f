package com.velvovik.adapters.google

import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of Google Mobile Ads (network 0): each format loads through its Google loader. The SDK
 * starts with its first load, so initialising needs nothing more.
 */
class GoogleAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.google.android.gms.ads.AdActivity")

    override fun initAds(request: MediationInitRequest) {
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = BannerAdLoader2(request)

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = GoogleInterstitialLoader(request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = RewardedAdLoader2(request)

    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadWork = AppOpenAdLoader(request)

    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork? {
        GoogleNativeLoader(request)
        return null
    }
}
