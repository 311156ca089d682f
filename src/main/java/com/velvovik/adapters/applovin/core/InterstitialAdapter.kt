/*
 * Forwards core interstitial events to MAX's interstitial listener, attaching a bundle from
 * createBundle when an ad is displayed or loaded. Reward events are not forwarded.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

class InterstitialAdapter(
    private val listener: MaxInterstitialAdapterListener
) : AdapterBridge(AdFormat.INTERSTITIAL) {

    override fun onAdDismissed(ad: MediationAd) {
        listener.onInterstitialAdHidden()
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onInterstitialAdClicked()
    }

    override fun onUserEarnedReward(ad: MediationAd) {
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener.onInterstitialAdLoadFailed(error)
    }

    override fun onShowFailed(error: MaxAdapterError, bundle: Bundle?) {
        listener.onInterstitialAdDisplayFailed(error, bundle)
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onInterstitialAdDisplayed(createBundle(ad))
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        // The base class's load handling finishes before MAX is told the ad loaded.
        super.onAdLoaded(request, ad)
        listener.onInterstitialAdLoaded(createBundle(ad))
    }
}
