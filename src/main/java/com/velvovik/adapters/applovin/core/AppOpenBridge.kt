/*
 * Forwards app open ad events to a MaxAppOpenAdapterListener, one MAX callback per bridge hook.
 * The loaded and displayed callbacks carry a bundle with the creative id when the ad has one; the
 * click and hide callbacks carry nothing.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

internal class AppOpenBridge(
    private val listener: MaxAppOpenAdapterListener
) : AdapterBridge(AdFormat.APP_OPEN) {

    override fun onAdShown(ad: MediationAd) {
        listener.onAppOpenAdDisplayed(createBundle(ad))
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onAppOpenAdClicked()
    }

    override fun onAdDismissed(ad: MediationAd) {
        listener.onAppOpenAdHidden()
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener.onAppOpenAdLoadFailed(error)
    }

    /**
     * super runs first, so the ad already reports to this bridge by the time MAX is told the ad is
     * ready.
     */
    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        super.onAdLoaded(request, ad)
        listener.onAppOpenAdLoaded(createBundle(ad))
    }

    override fun onShowFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener.onAppOpenAdDisplayFailed(error, extraInfo)
    }
}
