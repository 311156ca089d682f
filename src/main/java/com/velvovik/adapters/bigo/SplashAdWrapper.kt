/*
 * Wraps a loaded Bigo splash ad as a full-screen mediation ad. show rejects an expired ad with
 * NOT_READY. Otherwise it attaches this object as the splash listener and shows the ad on the
 * listener's activity. Impression, open, click and error callbacks are relayed to the inherited
 * listener, and dismissal is reported from the finish and skip callbacks.
 */
package com.velvovik.adapters.bigo

import com.cleversolutions.ads.AdStatus
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener

class SplashAdWrapper(
    private val ad: SplashAd,
    placementId: String
) : MediationAd(19, placementId), FullScreenAd, SplashAdInteractionListener {

    override fun show(listener: MediationListener) {
        // Checked before the listener is set, so the failure goes only to the listener passed to
        // show.
        if (ad.isExpired) {
            listener.onAdFailed(this, AdStatus.NOT_READY)
            return
        }
        ad.setAdInteractionListener(this)
        ad.show(listener.getContextService().getActivity())
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    /**
     * The ad counts as expired if either the mediation-side check or the SDK flag says so.
     */
    override fun isExpired(): Boolean = super.isExpired() || ad.isExpired

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdOpened() {
        listener?.onAdOpened(this)
    }

    override fun onAdError(error: AdError) {
        listener?.onAdFailed(this, error.toCASError())
    }

    override fun onAdClosed() {
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdFinished() {
        // Finishing and skipping both end in the same dismissal event.
        listener?.onAdDismissed(this)
    }

    /**
     * A skip or the end of the countdown reaches listener C here. onAdClosed forwards nothing.
     */
    override fun onAdSkipped() {
        listener?.onAdDismissed(this)
    }

}
