package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.api.MediationListener
import com.cleversolutions.ads.AdStatus
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener
import com.ogury.ad.common.OguryMediation

/**
 * Holds an Ogury rewarded ad for the mediation full-screen flow, and works like the interstitial
 * adapter apart from reward handling. Construction sets the listener and either reports an already
 * loaded ad or loads with the request's bid response. A load result answers the pending request
 * once and clears it. Impressions, clicks, show errors, dismissal and rewards go to the inherited
 * listener.
 */
class OguryRewarded(
    request: MediationRewardedAdRequest,
    mediation: OguryMediation
) : MediationAd(), OguryRewardedAdListener, FullScreenAd, BidResult {

    private val rewardedAd = OguryRewardedAd(
        request.context,
        request.unitId,
        mediation
    )
    private var request: MediationRewardedAdRequest? = request

    init {
        rewardedAd.setListener(this)
        // An ad that is already loaded is reported straight away instead of being loaded again.
        if (rewardedAd.isLoaded)
            request.notifyLoaded(this)
        else
            rewardedAd.load(request.bidResponse)
    }

    override fun onAdImpression(ad: OguryRewardedAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryRewardedAd) {
        request?.notifyLoaded(this)
        request = null
    }

    override fun onAdClicked(ad: OguryRewardedAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryRewardedAd, error: OguryAdError) {
        // Show errors go to the listener, and all other errors fail the pending request, which is
        // then cleared.
        if (error.type == OguryAdError.Type.SHOW_ERROR)
            listener?.onAdFailed(this, error.toAdError())
        else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    /**
     * Reports the ad as shown right after calling show(). If the ad is not loaded, it fails with
     * NOT_READY instead.
     */
    override fun show(listener: MediationListener) {
        if (rewardedAd.isLoaded) {
            rewardedAd.show()
            listener.onAdShown(this)
        } else {
            listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onAdClosed(ad: OguryRewardedAd) {
        listener?.onAdDismissed(this)
    }

    /**
     * Only the fact of the reward is passed on, and the contents of the OguryReward are not used.
     */
    override fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward) {
        listener?.onUserEarnedReward(this)
    }
}
