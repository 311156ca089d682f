/*
 * Loads a HyprMX banner on the UI thread and hands its view to mediation. startOnUi sizes and
 * builds the view, registers this object as its listener, and starts either a bid load or a
 * regular load. The result arrives in onAdLoaded, which resolves the stored request once. Clicks
 * and impressions from the view are forwarded to the mediation listener, and the other banner
 * events are ignored. destroy detaches and releases the view.
 */
package com.velvovik.adapters.hyprmx

import android.view.View
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.UiLoadWork
import com.cleversolutions.ads.AdStatus
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerSize
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener

class HyprMxBannerAd : MediationAd(), BannerMediationAd, UiLoadWork,
    HyprMXBannerListener, HyprMXLoadAdListener {

    private var bannerView: HyprMXBannerView? = null
    private var loadRequest: MultiImageAdRequest? = null

    override fun startOnUi(request: AdRequest2) {
        val bannerRequest = request.asBannerRequest()
        // The request is kept until onAdLoaded resolves it.
        loadRequest = bannerRequest

        // Size type 1 is a leaderboard, 2 a medium rectangle
        val bannerSize = when (bannerRequest.sizeIndex) {
            1 -> HyprMXBannerSize.HyprMXAdSizeLeaderboard
            2 -> HyprMXBannerSize.HyprMXAdSizeMediumRectangle
            else -> HyprMXBannerSize.HyprMXAdSizeBanner
        }

        val view = HyprMXBannerView(
            request.context,
            null,
            request.unitId,
            bannerSize
        )
        view.listener = this
        view.layoutParams = bannerRequest.createLayoutParams()

        // With a bid response the view loads that bid; otherwise it makes a regular load.
        request.bidResponse?.let {
            view.loadAd(it, this)
        } ?: view.loadAd(this)

        bannerView = view
    }

    override fun destroy() {
        super.destroy()
        // The field is cleared before the view is destroyed, so a repeated destroy finds null and
        // does nothing.
        bannerView?.let {
            bannerView = null
            it.setListener(null)
            it.destroy()
        }
    }

    override fun createView(
        request: MultiImageAdRequest,
        listener: MediationListener
    ): View {
        // Valid only after startOnUi and before destroy, while bannerView is set.
        return bannerView!!
    }

    //  HyprMXBannerListener
    override fun onAdClicked(adView: HyprMXBannerView) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adView: HyprMXBannerView) {
    }

    override fun onAdImpression(adView: HyprMXBannerView) {
        listener?.onAdImpression(this)
    }

    override fun onAdLeftApplication(adView: HyprMXBannerView) {
    }

    override fun onAdOpened(adView: HyprMXBannerView) {
    }

    //  HyprMXLoadAdListener
    override fun onAdLoaded(isAdAvailable: Boolean) {
        // Clearing the request makes later onAdLoaded calls no-ops; an unavailable result maps to
        // NO_FILL.
        val request = loadRequest ?: return
        loadRequest = null

        if (isAdAvailable) {
            request.onBannerAdLoaded(this)
        } else {
            request.onFailure(AdStatus.NO_FILL)
        }
    }

}
