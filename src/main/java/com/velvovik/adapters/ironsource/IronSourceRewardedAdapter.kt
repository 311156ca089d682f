/*
 * Loads and shows one LevelPlay rewarded ad for a mediation request. Construction registers the
 * request and loads immediately, with a bid floor only for a positive bidPrice. The first load
 * result goes to the request, which is then cleared. show subscribes to impression data, matched
 * against the tracked auctionId, and forwards display, click, close and reward events to the
 * listener; destroy unsubscribes.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.internal.content.AdRequest2
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.FullScreenAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class IronSourceRewardedAdapter(algorithm: MediationScreenAdRequest) : MediationAd(), BidResult,
    FullScreenAd, LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {

    private var request: MediationScreenAdRequest? = algorithm
    private var auctionId = ""
    private var currentAd: MediationAd? = null

    private val rewardedAd: LevelPlayRewardedAd

    init {
        AdapterRegistry.registerAdapter(algorithm as AdRequest2)
        rewardedAd = if (algorithm.bidPrice > 0.0) {
            LevelPlayRewardedAd(
                algorithm.unitId, LevelPlayRewardedAd.Config.Builder()
                    .setBidFloor(algorithm.bidPrice)
                    .build()
            )
        } else {
            LevelPlayRewardedAd(algorithm.unitId)
        }
        rewardedAd.setListener(this)
        rewardedAd.loadAd()
    }

    override fun show(listener: MediationListener) {
        // Without an activity, nothing is subscribed or shown.
        val activity = listener.requireActivityFor(this) ?: return
        LevelPlay.addImpressionDataListener(this)
        rewardedAd.setListener(this)
        rewardedAd.showAd(activity)
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Only the first failure reaches the request; onFailure runs before the field is cleared.
        request?.let {
            it.onFailure(IronSourceMapper.fromLevelPlayAdError(error))
            request = null
        }
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        val request = request ?: return
        // Cleared before onAdLoaded, so a repeated load callback cannot report to the request
        // again.
        this.request = null
        // The returned ad, possibly null, decides whether impressions copy its info or read the
        // LevelPlay data.
        currentAd = AdapterRegistry.applyLoadedAd(this, request as AdRequest2, adInfo)
        request.onAdLoaded(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        IronSourceMapper.applyImpressionData(this, impressionData, auctionId, currentAd)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdFailed(this, IronSourceMapper.fromLevelPlayAdError(error))
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // Keeping auctionId current here and in onAdInfoChanged lets onImpressionSuccess match the
        // impression to this ad.
        auctionId = adInfo.auctionId
        listener?.onAdShown(this)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        // The reward is reported without passing on any amount or type from the LevelPlay reward.
        listener?.onUserEarnedReward(this)
    }
}
