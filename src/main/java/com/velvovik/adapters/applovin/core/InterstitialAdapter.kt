package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.velvovik.mediation.core.AdRequest2
import com.velvovik.mediation.core.ContentAd
import com.velvovik.sdk.AdFormat2

/**
 * Forwards core ad events to the MAX interstitial listener.
 */
class InterstitialAdapter(
    private val listener: MaxInterstitialAdapterListener
) : AdapterBridge(AdFormat2.INTERSTITIAL) {

    override fun onAdDismissed(ad: ContentAd) {
        listener.onInterstitialAdHidden()
    }

    override fun onAdClicked(ad: ContentAd) {
        listener.onInterstitialAdClicked()
    }

    /**
     * Interstitials give no reward, so this event is ignored.
     */
    override fun onUserEarnedReward(ad: ContentAd) {
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener.onInterstitialAdLoadFailed(error)
    }

    override fun onShowFailed(error: MaxAdapterError, bundle: Bundle?) {
        listener.onInterstitialAdDisplayFailed(error, bundle)
    }

    override fun onAdShown(ad: ContentAd) {
        listener.onInterstitialAdDisplayed(createBundle(ad))
    }

    override fun onAdLoaded(request: AdRequest2, ad: ContentAd) {
        // Base handling runs before MAX receives the loaded callback.
        super.onAdLoaded(request, ad)
        listener.onInterstitialAdLoaded(createBundle(ad))
    }
}
