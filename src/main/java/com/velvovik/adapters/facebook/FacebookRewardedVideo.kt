/*
 * Loads a Facebook rewarded video from a bid when constructed and forwards the SDK's
 * RewardedVideoAdListener callbacks. The pending request receives only the first load or error
 * result and is then cleared; clicks, impressions, closing and completion go to listener.
 */
package com.velvovik.adapters.facebook

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookRewardedVideo(
    request: MediationScreenAdRequest
) : MediationAd(),
    FullScreenAd,
    BidResult,
    RewardedVideoAdListener {

    private val rewardedVideoAd = RewardedVideoAd(request.context, request.unitId)
    private var request: MediationScreenAdRequest? = request

    init {
        FacebookUtils.bindRequest(rewardedVideoAd, request)
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(request.bidResponse)
                .build()
        )
    }

    /**
     * An invalidated ad is reported as EXPIRED to the caller's listener instead of being shown.
     */
    override fun show(listener: MediationListener) {
        if (rewardedVideoAd.isAdInvalidated) {
            listener.onAdFailed(this, AdStatus.EXPIRED)
            return
        }
        rewardedVideoAd.show()
    }

    override fun destroy() {
        // Base teardown runs first, then the SDK ad is released.
        super.destroy()
        rewardedVideoAd.destroy()
    }

    override fun onAdClicked(ad: Ad?) {
        listener?.onAdClicked(this)
    }

    override fun onAdLoaded(ad: Ad?) {
        request?.notifyLoaded(this)
        request = null
    }

    override fun onError(ad: Ad, error: AdError) {
        request?.onFailure(FacebookUtils.toMediationError(error))
        request = null
    }

    override fun onLoggingImpression(ad: Ad?) {
        listener?.onAdImpression(this)
    }

    override fun onRewardedVideoClosed() {
        listener?.onAdDismissed(this)
    }

    /**
     * Completing the video is what grants the reward; closing it only reports dismissal.
     */
    override fun onRewardedVideoCompleted() {
        listener?.onUserEarnedReward(this)
    }
}
