/*
 * Passes the result of one interstitial load to its screen request. A loaded ad is wrapped in
 * PangleInterstitialAd, and a null ad becomes NO_FILL while an SDK error code is mapped through
 * failLoad.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus

internal class InterstitialLoadListener(
    private var callback: MediationScreenAdRequest?
) : PAGInterstitialAdLoadListener {

    override fun onAdLoaded(ad: PAGInterstitialAd?) {
        val request = callback ?: return
        // The request is cleared before it is answered, so any later callback does nothing and the
        // request is answered once.
        callback = null
        if (ad == null) {
            request.onFailure(AdStatus.NO_FILL)
            return
        }
        request.checkAd(ad)

        request.onAdLoaded(PangleInterstitialAd(ad, request.unitId))
    }

    override fun onError(code: Int, message: String?) {
        callback?.failLoad(code, message)
        callback = null
    }
}
