package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.RewardedAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.api.MediationListener
import com.cleversolutions.ads.AdStatus
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener
import com.ogury.ad.common.OguryMediation

class OguryRewarded(
    request: RewardedAdRequest,
    mediation: OguryMediation
) : MediationAd(), OguryRewardedAdListener, FullScreenAd, BidResult {

    private val rewardedAd = OguryRewardedAd(
        request.context,
        request.unitId,
        mediation
    )
    /**
     * Cleared after the first load result, so the request receives only one onLoaded or onFailure.
     */
    private var request: RewardedAdRequest? = request

    init {
        rewardedAd.setListener(this)
        // An ad the SDK already holds is reported at once. Otherwise a load starts with the bid
        // response.
        if (rewardedAd.isLoaded)
            request.onLoaded(this)
        else
            rewardedAd.load(request.bidResponse)
    }

    override fun onAdImpression(ad: OguryRewardedAd) {
        listener?.onImpression(this)
    }

    override fun onAdLoaded(ad: OguryRewardedAd) {
        request?.onLoaded(this)
        request = null
    }

    override fun onAdClicked(ad: OguryRewardedAd) {
        listener?.onClicked(this)
    }

    override fun onAdError(ad: OguryRewardedAd, error: OguryAdError) {
        // Show errors reach the show listener. Any other error type fails the pending load
        // request.
        if (error.type == OguryAdError.Type.SHOW_ERROR)
            listener?.onShowFailed(this, error.toAdError())
        else {
            request?.onFailure(error.toAdError())
            request = null
        }
    }

    override fun showAd(listener: MediationListener) {
        if (rewardedAd.isLoaded) {
            rewardedAd.show()
            // onShown fires right after show() returns, before any impression callback.
            listener.onShown(this)
        } else {
            listener.onShowFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onAdClosed(ad: OguryRewardedAd) {
        listener?.onClosed(this)
    }

    override fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward) {
        // The amount and type in OguryReward are not forwarded, only the reward event.
        listener?.onRewarded(this)
    }
}
