/*
 * Registers HyprMX with the mediation core and turns each ad request into a work object that
 * performs the load. Initialization starts the SDK with the application and the request's app id,
 * and success is reported only from the SDK's completion callback, not when initialize returns.
 * Interstitial and rewarded loads share one work type, built from the SDK placement found by the
 * request's unit id. Banners get their own work object, which is not given the request.
 */
package com.velvovik.adapters.hyprmx

import com.hyprmx.android.sdk.core.HyprMX
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of HyprMX (network 16): banners, and interstitial and rewarded ads of the SDK's
 * placements.
 */
class HyprMXAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity")

    override fun initAds(request: MediationInitRequest) {
        // A null app id is passed as the empty string, and onSuccess runs only when HyprMX calls
        // back.
        HyprMX.initialize(DebugConfig.contextService.getApplication(), request.appID.orEmpty()) { request.onSuccess() }
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = HyprMxBannerAd()

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork =
        HyprMxPlacementAd(HyprMX.getPlacement(request.unitId), request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork =
        HyprMxPlacementAd(HyprMX.getPlacement(request.unitId), request)
}
