/*
 * Shows an AppLovin banner, leader or MREC ad as a view. The inherited load fills ad, adReceived
 * reports it to the banner request, and createView later builds an AppLovinAdView that renders
 * that ad. The view is wired to this object as its listener, so display, click and fullscreen
 * events go on to the mediation listener. destroy releases the view after the base state is
 * cleared.
 */
package com.velvovik.adapters.applovin.demand

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdSize
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MultiImageAdRequest

class BannerAd2
    : AppLovinDemandAd(), BannerMediationAd, AppLovinAdViewEventListener {

    private var adView: AppLovinAdView? = null

    override fun createView(
        request: MultiImageAdRequest, listener: MediationListener
    ): View {
        // sizeIndex 0 gives BANNER, 1 gives LEADER and 2 gives MREC; any other index throws, so no
        // view is created.
        val size = when (request.sizeIndex) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            2 -> AppLovinAdSize.MREC
            else -> throw Exception("Not supported size")
        }

        val adView = AppLovinAdView(size, request.context)
        adView.setAdClickListener(this)
        adView.setAdDisplayListener(this)
        adView.setAdViewEventListener(this)
        adView.layoutParams = request.createLayoutParams()
        adView.renderAd(ad)
        // Shown is reported right after renderAd is called, without waiting for an AppLovin
        // display callback.
        listener.onAdShown(this)
        this.adView = adView
        return adView
    }

    // Reports through the banner request's onBannerLoaded instead of the base onAdLoaded path; clearing request stops a
    // second callback from reporting again.
    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        request?.asBannerRequest()?.onBannerAdLoaded(this)
        request = null
    }

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
    }

    override fun adOpenedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        listener?.onAdOpened(this)
    }

    override fun adClosedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        listener?.onAdDismissed(this)
    }

    override fun adFailedToDisplay(
        ad: AppLovinAd?, adView: AppLovinAdView?, code: AppLovinAdViewDisplayErrorCode?
    ) {
    }

    override fun adLeftApplication(ad: AppLovinAd?, adView: AppLovinAdView?) {
    }

    // Left empty so that hiding does not report a dismissal; for banners, dismissal comes only
    // from adClosedFullscreen.
    override fun adHidden(ad: AppLovinAd?) {
    }
}
