/*
 * Starts Ogury, supplies bid tokens, and builds one work object per load. Banner, interstitial and
 * rewarded works all receive the same OguryMediation instance. This adapter creates that instance
 * on first use and keeps it for later loads. Init reports success right after Ogury.start returns.
 */
package com.velvovik.adapters.ogury

import com.ogury.ad.OguryBidTokenProvider
import com.ogury.ad.common.OguryMediation
import com.ogury.sdk.Ogury
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of Ogury (network 20): banners, interstitial and rewarded ads, and bid tokens.
 */
class OguryAdapter : MediationAdapter() {
    /**
     * Lazy, so it is built only when the first load asks for it, then reused by every later load
     * of this adapter.
     */
    private val mediation by lazy { OguryMediation() }

    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.ogury.ad.internal.OguryAdActivity")

    override fun initAds(request: MediationInitRequest) {
        // A null app id becomes the empty string.
        Ogury.start(DebugConfig.contextService.getApplication(), request.appID.orEmpty())
        request.onSuccess()
    }

    /**
     * Only starts the token lookup. The token comes back through OguryBidTokenCallback, which is
     * given the request.
     */
    override fun collectSignals(request: AdRequest2) =
        OguryBidTokenProvider.getBidToken(request.context, OguryBidTokenCallback(request))

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = OguryBanner(request, mediation)

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = OguryInterstitial(request, mediation)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = OguryRewarded(request, mediation)
}
