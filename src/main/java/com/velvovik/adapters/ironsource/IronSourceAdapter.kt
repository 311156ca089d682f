/*
 * Starts IronSource in demand-only mode and picks, for each format, one of three load paths from
 * the request. The core check comes first, then the bid response, then the demand-only fallback,
 * so a core request that also carries a bid still loads through the core adapter. A demand-only
 * banner needs an activity and yields no work without one. Demand-only interstitial and rewarded
 * work comes from DemandOnlyListener.createAd.
 */
package com.velvovik.adapters.ironsource

import com.ironsource.mediationsdk.IronSource
import com.velvovik.adapters.ironsource.demand.BidBannerAd
import com.velvovik.adapters.ironsource.demand.BidInterstitialAd
import com.velvovik.adapters.ironsource.demand.BidRewardedAd
import com.velvovik.adapters.ironsource.demand.DemandOnlyBannerAd
import com.velvovik.adapters.ironsource.demand.DemandOnlyListener
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of IronSource (network 14): a "Core" unit loads through LevelPlay, a unit with a bid
 * loads the bid's ad, any other unit loads its demand-only instance.
 */
class IronSourceAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.ironsource.sdk.controller.ControllerActivity")

    override fun initAds(request: MediationInitRequest) {
        // Success is reported as soon as the demand-only init call returns.
        IronSource.initISDemandOnly(DebugConfig.contextService.getApplication(), request.appID.orEmpty())
        request.onSuccess()
    }

    /**
     * A case-sensitive substring test on the request id: "MyCoreUnit" matches, "core" does not.
     */
    private val MediationRequest.isCore: Boolean
        get() = "Core" in requestId

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork? {
        val bid = request.bidResponse
        // If requireActivity gives null, the safe call makes this load return null, so no banner
        // work exists.
        return when {
            // Checked before the bid, so core requests never take the bid path.
            request.isCore -> IronSourceBannerAdapter(request)
            bid != null -> BidBannerAd(request, bid)
            else -> request.requireActivity()?.let { DemandOnlyBannerAd(request, it) }
        }
    }

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork? {
        val bid = request.bidResponse
        // The nullable cast lets a null from createAd pass through as no work.
        return when {
            request.isCore -> IronSourceInterstitialAdapter(request)
            bid != null -> BidInterstitialAd(request, bid)
            else -> DemandOnlyListener.createAd(request) as AdLoadWork?
        }
    }

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork? {
        val bid = request.bidResponse
        return when {
            request.isCore -> IronSourceRewardedAdapter(request)
            bid != null -> BidRewardedAd(request, bid)
            else -> DemandOnlyListener.createAd(request) as AdLoadWork?
        }
    }
}
