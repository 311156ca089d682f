/*
 * Wraps a loaded Pangle interstitial for mediation. show registers this object as the SDK's
 * interaction listener and shows the ad in the activity from the listener's context service. The
 * SDK's shown, clicked and dismissed events then go to the mediation listener.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd

internal class PangleInterstitialAd(
    private val interstitialAd: PAGInterstitialAd,
    placementId: String
) : MediationAd(24, placementId), FullScreenAd, PAGInterstitialAdInteractionListener {

    override fun show(listener: MediationListener) {
        interstitialAd.setAdInteractionListener(this)
        interstitialAd.show(listener.getContextService().getActivity())
    }

    override fun onAdShowed() {
        listener?.onAdShown(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }
}
