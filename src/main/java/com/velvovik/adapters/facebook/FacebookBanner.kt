/*
 * Wraps a Facebook AdView as a mediation banner: construction sizes the view and starts a
 * bid-based load straight away, and the SDK's AdListener callbacks are forwarded either to the
 * pending request or to listener. The request is kept only until the first load or error callback
 * and is then cleared, so exactly one outcome reaches it; later click and impression events go to
 * listener.
 */
package com.velvovik.adapters.facebook

import android.view.View
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

internal class FacebookBanner(
    request: MultiImageAdRequest,
    fbSize: AdSize
) : MediationAd(), AdListener, BannerMediationAd, BidResult {

    private val adView: AdView
    private var request: MultiImageAdRequest? = request

    init {
        val params = request.createLayoutParams()
        // The height is forced to the ad size in pixels.
        params.height = request.adSize.getSize(request.context).y

        adView = AdView(request.context, request.unitId, fbSize)
        adView.layoutParams = params

        FacebookUtils.bindRequest(adView, request)

        // Loading starts in the constructor using the request's bid, so callbacks can arrive any
        // time after the object exists.
        adView.loadAd(
            adView
                .buildLoadAdConfig()
                .withAdListener(this)
                .withBid(request.bidResponse)
                .build()
        )
    }

    override fun destroy() {
        super.destroy()
        adView.destroy()
    }

    override fun onAdClicked(ad: Ad) {
        listener?.onAdClicked(this)
    }

    override fun onAdLoaded(ad: Ad) {
        request?.onBannerAdLoaded(this)
        request = null
    }

    override fun onError(ad: Ad, error: AdError) {
        request?.onFailure(FacebookUtils.toMediationError(error))
        request = null
    }

    override fun onLoggingImpression(ad: Ad) {
        listener?.onAdImpression(this)
    }

    /**
     * Returns the same AdView built in init; the arguments are not used.
     */
    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        return adView
    }
}
