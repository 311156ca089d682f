/*
 * Wraps a loaded Bigo rewarded video as a full-screen mediation ad. show rejects an expired ad
 * with NOT_READY. Otherwise it attaches this object as the reward interaction listener and shows
 * the ad on the listener's activity. SDK callbacks go to the inherited listener: closing becomes
 * dismissal, and onAdRewarded becomes the earned-reward event.
 */
package com.velvovik.adapters.bigo

import com.cleversolutions.ads.AdStatus
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd

class RewardVideoAdWrapper(
    private val ad: RewardVideoAd,
    id: String
) : MediationAd(19, id), RewardAdInteractionListener, FullScreenAd {

    override fun show(listener: MediationListener) {
        // The expiry check comes before the listener is attached, so the refusal goes straight to
        // the caller's listener.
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
     * Either the mediation-side expiry or the SDK's own flag marks the ad as expired.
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
        listener?.onAdDismissed(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdRewarded() {
        // The reward is forwarded on its own callback, and nothing here orders it relative to the
        // dismissal.
        listener?.onUserEarnedReward(this)
    }

}
