/*
 * Loads a bidding banner from the ironSource SDK using a bid response, and turns the SDK's loader
 * and view callbacks into mediation events. The constructor starts the load at once, with this
 * object as the loader listener. The one load result goes to the request, which is then dropped.
 * Later clicks and impressions go to the inherited listener, and the loaded view is kept until
 * destroy detaches and destroys it.
 */
package com.velvovik.adapters.ironsource.demand

import android.view.View
import com.velvovik.adapters.ironsource.IronSourceMapper
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener

internal class BidBannerAd(
    request: MultiImageAdRequest,
    bidResponse: String
) : MediationAd(), BannerMediationAd, BidResult, BannerAdLoaderListener, BannerAdViewListener {

    /**
     * Nullable so each load outcome reaches the request at most once; both load callbacks clear it
     * after use.
     */
    private var request: MultiImageAdRequest? = request
    private var bannerAdView: BannerAdView? = null

    init {
        // sizeIndex 1 gives a large banner and 2 a medium rectangle; any other value, such as 0,
        // gives the standard banner.
        val adSize = when (request.sizeIndex) {
            1 -> AdSize.large()
            2 -> AdSize.mediumRectangle()
            else -> AdSize.banner()
        }
        BannerAdLoader.loadAd(
            BannerAdRequest.Builder(
                request.context, request.unitId,
                bidResponse, adSize
            ).build(), this
        )
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        // Only valid after onBannerAdLoaded has stored the view; before that, the non-null
        // assertion throws.
        return bannerAdView!!
    }

    override fun onBannerAdClicked(bannerAd: BannerAdView) {
        listener?.onAdClicked(this)
    }

    override fun onBannerAdLoadFailed(error: IronSourceError) {
        request?.onFailure(IronSourceMapper.fromIronSourceError(error))
        request = null
    }

    override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
        this.bannerAdView = bannerAdView
        // Registers this object for the click and impression callbacks of the loaded view.
        bannerAdView.setListener(this)
        creativeId = bannerAdView.adInfo.adId
        request?.onBannerAdLoaded(this)
        request = null
    }

    override fun onBannerAdShown(bannerAd: BannerAdView) {
        listener?.onAdImpression(this)
    }

    override fun destroy() {
        super.destroy()
        // The field is cleared before the listener is detached and the view is destroyed, so a
        // repeated destroy finds null and does nothing.
        bannerAdView?.run {
            bannerAdView = null
            setListener(null)
            destroy()
        }
    }
}
