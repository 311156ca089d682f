/*
 * Wraps a loaded Pangle app-open ad as a full-screen mediation ad. Its show, click and dismiss
 * callbacks are forwarded to the inherited listener, and each callback does nothing while that
 * listener is null.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd

internal class PangleAppOpenAd(
    private val appOpenAd: PAGAppOpenAd, placementId: String
) : MediationAd(24, placementId), FullScreenAd,
    PAGAppOpenAdInteractionListener {

    override fun show(listener: MediationListener) {
        // The listener is registered before show, so the first callbacks of this display already
        // reach this object.
        appOpenAd.setAdInteractionListener(this)
        appOpenAd.show(listener.getContextService().getActivity())
    }

    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

}
