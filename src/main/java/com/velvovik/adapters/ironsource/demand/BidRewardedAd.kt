/*
 * Loads a bidding rewarded ad from the ironSource SDK with a bid response, reports the load result
 * to the screen-ad request, then shows the ad and forwards its callbacks, including the reward.
 * Loading starts in the constructor; the first load callback consumes the request and clears it.
 * show attaches this object as the ad listener just before showing, so later events reach the
 * inherited listener. isExpired also depends on the SDK's readiness check.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.adapters.ironsource.IronSourceMapper
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdStatus
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest

class BidRewardedAd(
        request: MediationScreenAdRequest,
        bidResponse: String
) : MediationAd(), FullScreenAd, BidResult, RewardedAdLoaderListener, RewardedAdListener {

    /**
     * Cleared after the first load result, so the request is notified at most once.
     */
    private var request: MediationScreenAdRequest? = request
    private var rewardedAd: RewardedAd? = null

    init {
        RewardedAdLoader.loadAd(
                RewardedAdRequest.Builder(request.unitId, bidResponse).build(), this
        )
    }

    override fun isExpired(): Boolean {
        // Also counts the ad as expired while it is not loaded or not ready. Before loading,
        // rewardedAd is null, the safe call yields null, and null != true is true, so this returns
        // true.
        return super.isExpired() || rewardedAd?.isReadyToShow() != true
    }

    override fun show(listener: MediationListener) {
        val ad = rewardedAd
        if (ad != null && ad.isReadyToShow()) {
            // Without an activity, the method returns before attaching the listener or showing,
            // and no callback is sent from here.
            val activity = listener.requireActivityFor(this) ?: return
            ad.setListener(this)
            ad.show(activity)
            // onAdShown follows the show request directly; the impression comes later through
            // onRewardedAdShown.
            listener.onAdShown(this)
        } else {
            // A missing or no longer ready ad is reported as NOT_READY.
            listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
        listener?.onAdClicked(this)
    }

    override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
        listener?.onAdDismissed(this)
    }

    override fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError) {
        listener?.onAdFailed(this, IronSourceMapper.fromIronSourceError(error))
    }

    override fun onRewardedAdLoadFailed(error: IronSourceError) {
        request?.onFailure(IronSourceMapper.fromIronSourceError(error))
        request = null
    }

    override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
        this.rewardedAd = rewardedAd
        creativeId = rewardedAd.adInfo.adId
        request?.onAdLoaded(this)
        request = null
    }

    override fun onRewardedAdShown(rewardedAd: RewardedAd) {
        listener?.onAdImpression(this)
    }

    override fun onUserEarnedReward(rewardedAd: RewardedAd) {
        // Forwards the reward grant as its own event, separate from dismissal.
        listener?.onUserEarnedReward(this)
    }

    override fun destroy() {
        super.destroy()
        // The field is nulled first, so a repeated destroy does nothing; the listener is detached
        // before the SDK ad is destroyed.
        rewardedAd?.run {
            rewardedAd = null
            setListener(null)
            destroy()
        }
    }
}
