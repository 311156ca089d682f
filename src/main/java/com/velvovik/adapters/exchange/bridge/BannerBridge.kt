/*
 * Wraps an exchange BannerView as a mediation banner. The constructor sizes the view from the bid,
 * and startOnUi loads the bid into it. The outcome goes back to the stored request at most once: a
 * failure passes through BridgeUtils.reportError, and success is delivered when releaseRequest
 * runs. Either path clears loadRequest, so later callbacks do nothing. createView hands out the
 * same BannerView and reports it as shown.
 */
package com.velvovik.adapters.exchange.bridge

import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.velvovik.adapters.exchange.api.data.AdUnitFormat
import com.velvovik.adapters.exchange.api.exceptions.AdException
import com.velvovik.adapters.exchange.api.rendering.BannerView
import com.velvovik.adapters.exchange.configuration.AdConfiguration
import com.velvovik.adapters.exchange.rendering.bidding.BannerViewListener
import com.velvovik.adapters.exchange.rendering.bidding.BidResponse
import com.velvovik.adapters.exchange.rendering.utils.helpers.DisplayUtils
import com.velvovik.mediation.api.MediationListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.UiLoadWork

class BannerBridge(request: MultiImageAdRequest, private val bid: BidResponse)
    : MediationAd(), BannerMediationAd, UiLoadWork, BannerViewListener {

    private val adConfig = AdConfiguration()
    private val bannerView: BannerView = BannerView(request.context, adConfig)
    /**
     * Starts as the constructor's request and is replaced on each startOnUi call; it is null once
     * a result has been delivered.
     */
    private var loadRequest: MultiImageAdRequest? = request

    init {
        val adView = bannerView
        // Only a bid with both sides zero takes the request's size. For example, a 0x0 bid with a
        // 320x50 ad size becomes 320x50, while a 0x50 bid stays as it is.
        if (bid.width == 0 && bid.height == 0) {
            bid.width = request.adSize.width
            bid.height = request.adSize.height
        }
        val context = request.context
        // Layout params need pixels, while bannerSize below keeps the dp values.
        val size = DisplayUtils.dpToPx(bid.width, context)
        val height = DisplayUtils.dpToPx(bid.height, context)
        adView.layoutParams = ViewGroup.LayoutParams(size, height)
        adConfig.bannerSize = Size(bid.width, bid.height)
        adConfig.setAdFormat(AdUnitFormat.BANNER)
    }

    override fun startOnUi(request: AdRequest2) {
        loadRequest = request.asBannerRequest()
        val activity = request.currentActivity()
        // Without an activity the banner still loads; only the video activity is left unset.
        if (activity != null) bannerView.setActivityForVideo(activity)
        bannerView.loadBanner(bid, this, null)
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        // The shown callback fires before the view is returned, as soon as the caller asks for it.
        listener.onAdShown(this)
        return bannerView
    }

    override fun onBannerLoaded() {
    }

    override fun onBannerShown() {
    }

    override fun onBannerFailed(exception: AdException) {
        loadRequest?.let {
            BridgeUtils.reportError(it as AdRequest2, exception)
        }
        loadRequest = null
    }

    override fun reportClick() {
        listener?.onAdClicked(this)
    }

    override fun releaseRequest() {
        loadRequest?.onBannerAdLoaded(this)
        loadRequest = null
    }

    override fun destroy() {
        super.destroy()
        bannerView.destroyBanner()
    }
}
