/*
 * Routes ironSource demand-only interstitial and rewarded callbacks, which name an ad only by
 * instance ID, to the DemandOnlyAd registered under that ID. createAd registers an ad and starts
 * its load, and refuses a unit ID that is already registered. Load failure, close and show failure
 * remove the entry, while ready, open, click and reward only look it up. The rewarded callbacks
 * reuse the interstitial handlers, except for the reward itself.
 */
package com.velvovik.adapters.ironsource.demand

import com.velvovik.adapters.ironsource.IronSourceMapper
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.BidResult
import com.cleversolutions.ads.AdStatus
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

internal object DemandOnlyListener
    : ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    // Keyed by unit ID, which the SDK passes back as the instance ID.
    private val adsByInstanceId = ConcurrentHashMap<String, DemandOnlyAd>()

    fun createAd(request: MediationScreenAdRequest): BidResult? {
        // A second request for an ID still in the map fails at once, because callbacks could not
        // tell the two ads apart.
        if (adsByInstanceId.containsKey(request.unitId)) {
            request.onFailure(AdStatus("The instance ID is already used"))
            return null
        }
        // Without a current activity, this returns null without calling onFailure on the request.
        val activity = request.currentActivity() ?: return null
        val ad = DemandOnlyAd(request)

        // The ad is stored before loadAd, so a callback that arrives during the load finds it.
        adsByInstanceId[request.unitId] = ad
        ad.loadAd(activity)
        return ad
    }

    fun removeAd(ad: DemandOnlyAd): Boolean {
        // Removes the entry only if it still maps to this same ad, so destroying an old ad cannot
        // drop a newer ad registered later under the same ID.
        return adsByInstanceId.remove(ad.unitId, ad)
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        val ad = adsByInstanceId[instanceId]
        ad?.listener?.onAdClicked(ad)
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        // Closing ends the ad's use, so the entry is removed and its unit ID can be requested
        // again.
        val ad = adsByInstanceId.remove(instanceId)
        ad?.listener?.onAdDismissed(ad)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        // Unknown IDs are ignored, and a null error becomes UNKNOWN_ERROR.
        val ad = adsByInstanceId.remove(instanceId) ?: return
        ad.request?.onFailure(error?.let(IronSourceMapper::fromIronSourceError) ?: AdStatus.UNKNOWN_ERROR)
        ad.request = null
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        val ad = adsByInstanceId[instanceId]
        ad?.listener?.onAdImpression(ad)
    }

    override fun onInterstitialAdReady(instanceId: String?) {
        // The entry stays in the map after loading, so show-time callbacks can still find the ad.
        val bid = adsByInstanceId[instanceId] ?: return
        bid.request?.onAdLoaded(bid)
       bid.request = null
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        val ad = adsByInstanceId.remove(instanceId)
        // A null error is reported as NOT_READY.
        ad?.listener?.onAdFailed(ad, error?.let(IronSourceMapper::fromIronSourceError) ?: AdStatus.NOT_READY)
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        onInterstitialAdClicked(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        onInterstitialAdClosed(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        onInterstitialAdReady(instanceId)
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        onInterstitialAdOpened(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        // The reward has no interstitial counterpart, so it is handled here directly.
        val ad = adsByInstanceId[instanceId]
        ad?.listener?.onUserEarnedReward(ad)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        onInterstitialAdShowFailed(instanceId, error)
    }

}
