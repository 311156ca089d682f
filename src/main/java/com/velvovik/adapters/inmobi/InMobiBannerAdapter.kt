/*
 * Exposes an already built InMobi banner as a mediation banner ad, handing over its view on
 * request.
 */
package com.velvovik.adapters.inmobi

import android.view.View
import android.widget.FrameLayout
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.inmobi.ads.InMobiBanner

class InMobiBannerAdapter(
    private val banner: InMobiBanner
) : MediationAd(), BannerMediationAd {

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        (banner.parent as? FrameLayout)?.removeView(banner)
        return banner
    }
}
