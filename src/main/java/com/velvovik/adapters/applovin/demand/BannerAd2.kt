package com.velvovik.adapters.applovin.demand

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdSize
import com.velvovik.mediation.core.n
import com.velvovik.mediation.core.o

class BannerAd2
    : AppLovinDemandAd(), n, AppLovinAdViewEventListener {

    private var adView: AppLovinAdView? = null

    override fun N(
        request: o, listener: com.velvovik.mediation.api.b
    ): View {
        // Only codes 0, 1 and 2 are supported; any other value throws before a view is created.
        val size = when (request.L()) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            2 -> AppLovinAdSize.MREC
            else -> throw Exception("Not supported size")
        }

        val adView = AppLovinAdView(size)
        adView.setAdClickListener(this)
        adView.setAdDisplayListener(this)
        adView.setAdViewEventListener(this)
        adView.layoutParams = request.J()
        adView.renderAd(ad)
        // Display is reported right after rendering, before the view is returned.
        listener.s(this)
        // Kept so destroy can release it.
        this.adView = adView
        return adView
    }

    // Reports through request?.Z()?.I instead of the base u()?.W path; clearing request stops a
    // second callback from reporting again.
    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        request?.Z()?.I(this)
        request = null
    }

    override fun destroy() {
        // Base state is released first, then the view.
        super.destroy()
        adView?.destroy()
        adView = null
    }

    override fun adOpenedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        listener?.a(this)
    }

    override fun adClosedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        listener?.C(this)
    }

    override fun adFailedToDisplay(
        ad: AppLovinAd?, adView: AppLovinAdView?, code: AppLovinAdViewDisplayErrorCode?
    ) {
    }

    override fun adLeftApplication(ad: AppLovinAd?, adView: AppLovinAdView?) {
    }

    // Left empty so the base close callback is never sent for banners.
    override fun adHidden(ad: AppLovinAd?) {
    }
}
