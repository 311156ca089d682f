/*
 * Passes the result of one banner load to its image request. A loaded banner is wrapped in
 * PangleBannerAd, and a null ad or an error code becomes a failure.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.velvovik.mediation.core.MultiImageAdRequest
import com.cleversolutions.ads.AdStatus

internal class BannerLoadListener(
    private var callback: MultiImageAdRequest?
) : PAGBannerAdLoadListener {

    override fun onAdLoaded(ad: PAGBannerAd?) {
        val request = callback ?: return
        // The request is cleared before it is answered, so a repeated load or error callback
        // returns early and the request is answered once.
        callback = null
        if (ad == null) {
            request.onFailure(AdStatus.NO_FILL)
            return
        }
        request.checkAd(ad)

        request.onBannerAdLoaded(PangleBannerAd(ad, request.unitId))
    }

    override fun onError(code: Int, message: String?) {
        callback?.failLoad(code, message)
        callback = null
    }
}
