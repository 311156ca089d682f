/*
 * Passes the result of one native ad load to its native request. A loaded ad is wrapped in
 * PangleNativeAd, and a null ad or an error code becomes a failure.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.AdStatus

internal class NativeLoadListener(
    private var callback: MediationNativeAdRequest?
) : PAGNativeAdLoadListener {

    override fun onAdLoaded(ad: PAGNativeAd?) {
        val request = callback ?: return
        // The request is cleared before it is answered, so repeated load or error callbacks do
        // nothing and the request is answered once.
        callback = null
        if (ad == null) {
            request.onFailure(AdStatus.NO_FILL)
            return
        }
        request.checkAd(ad)

        request.onAdLoaded(PangleNativeAd(ad, request.unitId))
    }

    override fun onError(code: Int,message: String?) {
        callback?.failLoad(code, message)
        callback = null
    }
}
