/*
 * Adapts Google's ad listener callbacks for one load into calls on a request or a bound
 * MediationAd. Before bindAd, request is set, so a load failure goes to the request. bindAd
 * attaches the ad and an AdBridge, and it clears request, so later failures go to the ad's
 * listener as show failures. Clicks, impressions and paid events do nothing until an ad is bound.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.core.BridgeErrors
import com.velvovik.adapters.google.core.GoogleAdSource
import com.velvovik.adapters.google.core.GoogleBannerBridge
import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

internal abstract class GoogleAdListener(request: AdRequest2):
    AdListener(), OnPaidEventListener, GoogleAdSource {

    /**
     * Set only by bindAd, and stays null when there is no ResponseInfo or the request was already
     * cleared.
     */
    var wrapper: AdBridge? = null
        private set
    private var ad: MediationAd? = null
    var request: AdRequest2? = request
        private set
    override var adapterListener: GoogleBannerBridge? = null

    fun bindAd(ad: MediationAd, info: ResponseInfo?) {
        val request = request
        this.wrapper = if (info == null || request == null) null
        else BridgeErrors.createBridge(ad, this, info, request)
        this.ad = ad
        // Clearing the request ends the load phase: onAdFailedToLoad then reports to the ad's
        // listener, and GoogleNativeLoader.onNativeAdLoaded ignores any later load.
        this.request = null
    }

    final override fun onAdClicked() {
        // The elvis re-reads ad to pass a non-null value, and returns without a call when no ad is
        // bound.
        ad?.listener?.onAdClicked(ad ?: return)
    }

    final override fun onAdFailedToLoad(error: LoadAdError) {
        val request = request
        if (request != null) {
            // Cleared before onFailure so that a second failure is not reported to the request
            // again.
            this.request = null
            request.onFailure(error.toAdError())
        } else {
            ad?.listener?.onShowFailed(ad ?: return, error.toAdError())
        }
    }

    final override fun onAdImpression() {
        ad?.trackImpression(wrapper)
    }

    final override fun onPaidEvent(value: AdValue) {
        ad?.updateRevenue(value, wrapper)
    }
}
