/*
 * Loads one LevelPlay banner for a mediation request and reports the result back to that request.
 * The constructor registers the request, picks the banner size, builds the view and starts a
 * single load. The load callbacks consume the request field once, while the display and load
 * callbacks keep auctionId current so impression data can be matched to this banner. createView
 * starts listening for impression data and destroy stops it, so the two calls should be paired.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.internal.content.AdRequest2
import android.view.View
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class IronSourceBannerAdapter(
    algorithm: MultiImageAdRequest
) : MediationAd(), BannerMediationAd, BidResult, LevelPlayBannerAdViewListener,
    LevelPlayImpressionDataListener {

    /**
     * Cleared by the first load result, so only one of onAdLoaded or onAdLoadFailed reaches the
     * request, and later callbacks return early.
     */
    private var request: MultiImageAdRequest? = algorithm
    private var auctionId = ""
    /**
     * Set from AdapterRegistry.applyLoadedAd on load. When it is non-null, impression handling
     * copies its info instead of reading the impression data.
     */
    private var currentAd: MediationAd? = null

    private val bannerView: LevelPlayBannerAdView

    init {
        AdapterRegistry.registerAdapter(algorithm as AdRequest2)

        val requestSize = algorithm.adSize
        var adSize = when (algorithm.sizeIndex) {
            1 -> LevelPlayAdSize.LARGE
            2 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            else -> LevelPlayAdSize.BANNER
        }

        // Adaptive or inline requests get a CUSTOM size built from the request's width and height,
        // with the index-based size passed as the last argument. For example, sizeIndex 0 with
        // 360x50 becomes CUSTOM 360x50 over BANNER. Medium rectangle (sizeIndex 2) keeps its fixed
        // size.
        if ((requestSize.isAdaptive || requestSize.isInline)
            && algorithm.sizeIndex != 2
        ) {
            adSize = LevelPlayAdSize(
                requestSize.width,
                requestSize.height,
                "CUSTOM",
                true,
                adSize
            )
        }
        val context = algorithm.context
        val adView = LevelPlayBannerAdView(
            context, algorithm.unitId,
            LevelPlayBannerAdView.Config.Builder()
                .setAdSize(adSize)
                .apply {
                    // A bid floor is set only for a positive bidPrice; a zero or negative price
                    // leaves the config without one.
                    if (algorithm.bidPrice > 0.0)
                        setBidFloor(algorithm.bidPrice)
                }
                .build()
        )
        adView.setBannerListener(this)
        bannerView = adView

        bannerView.loadAd()
        // Auto-refresh is paused right after the load call, so the view does not replace its ad on
        // its own.
        bannerView.pauseAutoRefresh()
    }

    override fun destroy() {
        super.destroy()
        currentAd = null
        LevelPlay.removeImpressionDataListener(this)
        bannerView.destroy()
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        LevelPlay.addImpressionDataListener(this)
        return bannerView
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onAdFailed(this, IronSourceMapper.fromLevelPlayAdError(error))
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = request ?: return
        this.request = null
        AdapterRegistry.release(request.unitId)
        request.onFailure(IronSourceMapper.fromLevelPlayAdError(error))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        val request = request ?: return
        this.request = null
        currentAd = AdapterRegistry.applyLoadedAd(this, request as AdRequest2, adInfo)
        request.onBannerAdLoaded(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        IronSourceMapper.applyImpressionData(this, impressionData, auctionId, currentAd)
    }
}
