/*
 * Wraps a loaded Pangle banner as a mediation banner. createView registers this object as the
 * banner's interaction listener and returns the SDK's view with layout params from the request.
 * After that, the SDK's shown and clicked events go to the mediation listener.
 */
package com.velvovik.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest

class PangleBannerAd(
    private val bannerAd: PAGBannerAd,
    placementId: String
) : MediationAd(24, placementId), BannerMediationAd, PAGBannerAdInteractionListener {

    override fun destroy() {
        super.destroy()
        bannerAd.destroy()
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        // Because the listener is attached here and not at construction, show and click events are
        // reported only after a view has been requested.
        bannerAd.setAdInteractionListener(this)
        val result = bannerAd.bannerView
        result.layoutParams = request.createLayoutParams()
        return result
    }

    override fun onAdShowed() {
        listener?.onAdShown(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
    }
}
