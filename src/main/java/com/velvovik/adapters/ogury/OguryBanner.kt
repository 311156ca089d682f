/*
 * Wraps an Ogury banner view whose size comes from the request. During construction the view gets
 * this object as its listener and starts loading with the request's bid response. The load result
 * answers the pending request, after which the request is cleared. Impressions, clicks and show
 * errors go to the inherited listener. createView hands back the view built at construction, and
 * destroy releases the base ad and then the view.
 */
package com.velvovik.adapters.ogury

import android.view.View
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.api.MediationListener
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener
import com.ogury.ad.common.OguryMediation

class OguryBanner(
    request: MultiImageAdRequest,
    mediation: OguryMediation
) : MediationAd(), BannerMediationAd, BidResult, OguryBannerAdViewListener {

    private var request: MultiImageAdRequest? = request
    /**
     * A sizeIndex of 2 selects the 300x250 MREC, and any other value selects the 320x50 small
     * banner.
     */
    private val bannerView = OguryBannerAdView(
        request.context, request.unitId,
        if (request.sizeIndex == 2) OguryBannerAdSize.MREC_300x250
        else OguryBannerAdSize.SMALL_BANNER_320x50,
        mediation
    )

    init {
        // The listener is set before load so load callbacks reach this object.
        bannerView.setListener(this)
        bannerView.layoutParams = request.createLayoutParams()
        bannerView.load(request.bidResponse)
    }

    override fun onAdImpression(ad: OguryBannerAdView) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryBannerAdView) {
        request?.onBannerAdLoaded(this)
        request = null
    }

    override fun onAdClosed(ad: OguryBannerAdView) {
        // Ignore
    }

    override fun onAdClicked(ad: OguryBannerAdView) {
        listener?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryBannerAdView, error: OguryAdError) {
        // Show errors come after loading, so they go to the listener. Every other error type fails
        // the pending load.
        if (error.type == OguryAdError.Type.SHOW_ERROR)
            listener?.onAdFailed(this, error.toAdError())
        else {
            request?.onFailure(error.toAdError())
            // Cleared so a later error or load callback does not answer the request a second time.
            request = null
        }
    }

    /**
     * Both arguments are ignored, and the returned view is the same one each time.
     */
    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        bannerView.destroy()
    }

}
