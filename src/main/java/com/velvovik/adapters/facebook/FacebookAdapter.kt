/*
 * Maps the mediation's Audience Network requests to the SDK's loaders. Initialisation does not
 * start the SDK and reports success at once. A banner request first gets the SDK's AdSize chosen
 * from the request's size index, and then FacebookBanner takes both.
 */
package com.velvovik.adapters.facebook

import com.facebook.ads.AdSize
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of Audience Network (network 9): banners in the SDK's size for the request's size index,
 * interstitial, rewarded video and native ads.
 */
class FacebookAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.facebook.ads.AudienceNetworkActivity")

    override fun initAds(request: MediationInitRequest) {
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork {
        // Index 1 gives the 90 dp banner and 2 gives the 250 dp rectangle. Any other value,
        // including 0 or a negative one, falls back to the 50 dp banner. For example, sizeIndex 2
        // loads RECTANGLE_HEIGHT_250 and sizeIndex 5 loads BANNER_HEIGHT_50.
        val size = when (request.sizeIndex) {
            1 -> AdSize.BANNER_HEIGHT_90
            2 -> AdSize.RECTANGLE_HEIGHT_250
            else -> AdSize.BANNER_HEIGHT_50
        }
        return FacebookBanner(request, size)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = FacebookInterstitial(request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = FacebookRewardedVideo(request)

    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork = FacebookNativeAd(request)
}
