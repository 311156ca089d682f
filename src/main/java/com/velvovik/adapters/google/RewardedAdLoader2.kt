/*
 * Loads a Google rewarded ad and passes it to the pending mediation request at most once. The
 * first success or failure clears pendingRequest, so later callbacks find it null and return. On
 * success the ad is wrapped, and a tracker bridge is created from the response info and set on the
 * wrapper before the request gets the wrapper, because show reads the tracker.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.BridgeErrors
import com.velvovik.adapters.google.core.GoogleAdSource
import com.velvovik.adapters.google.core.GoogleBannerBridge
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.UiLoadWork
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedAdLoader2(request: MediationScreenAdRequest) : RewardedAdLoadCallback(),
    GoogleAdSource, UiLoadWork {

    override var adapterListener: GoogleBannerBridge? = null
    private var pendingRequest: MediationScreenAdRequest? = request

    override fun startOnUi(request: AdRequest2) {
        RewardedAd.load(
            request.context,
            request.unitId,
            buildAdRequest(request, this),
            this
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        val listener = pendingRequest ?: return
        pendingRequest = null

        val wrapper = RewardedAdWrapper(ad)
        val responseInfo = ad.responseInfo
        val tracker = BridgeErrors.createBridge(
            wrapper,
            this,
            responseInfo,
            listener as AdRequest2
        )
        wrapper.setTracker(tracker)
        listener.onAdLoaded(wrapper)
    }

    /**
     * Failure is mapped through toAdError, and without a pending request nothing is reported.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        pendingRequest?.onFailure(error.toAdError())
        pendingRequest = null
    }
}
