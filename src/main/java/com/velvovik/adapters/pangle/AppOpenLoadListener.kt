/*
 * Passes the result of one app-open ad load to its mediation request. A loaded ad is wrapped in
 * PangleAppOpenAd, and a null ad or an error code becomes a failure.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus

internal class AppOpenLoadListener(
    private var callback: MediationScreenAdRequest?
) : PAGAppOpenAdLoadListener {

    override fun onAdLoaded(ad: PAGAppOpenAd?) {
        val request = callback ?: return
        // The request is cleared before it is answered, so any later load or error callback does
        // nothing and the request is answered once.
        callback = null
        if (ad == null) {
            request.onFailure(AdStatus.NO_FILL)
            return
        }
        request.checkAd(ad)

        request.onAdLoaded(PangleAppOpenAd(ad, request.unitId))
    }

    override fun onError(code: Int, message: String?) {
        callback?.failLoad(code, message)
        callback = null
    }
}
