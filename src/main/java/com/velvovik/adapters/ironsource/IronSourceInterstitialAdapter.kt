/*
 * Loads and shows one LevelPlay interstitial for a mediation request. The constructor registers
 * the request and starts loading at once, with a bid floor only when bidPrice is positive. The
 * first load result is passed to the request, and the request field is then cleared so repeats are
 * ignored. show subscribes to impression data, which is matched by auctionId and enriched from
 * currentAd, while display, click and close callbacks go to the listener; destroy unsubscribes.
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
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class IronSourceInterstitialAdapter(algorithm: MediationScreenAdRequest) : MediationAd(),
    FullScreenAd, BidResult, LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {

    private var request: MediationScreenAdRequest? = algorithm
    private var auctionId = ""
    private var currentAd: MediationAd? = null

    private val interstitialAd: LevelPlayInterstitialAd

    init {
        AdapterRegistry.registerAdapter(algorithm as AdRequest2)
        interstitialAd = if (algorithm.bidPrice > 0.0) {
            LevelPlayInterstitialAd(
                algorithm.unitId, LevelPlayInterstitialAd.Config.Builder()
                    .setBidFloor(algorithm.bidPrice)
                    .build()
            )
        } else {
            LevelPlayInterstitialAd(algorithm.unitId)
        }
        interstitialAd.setListener(this)
        interstitialAd.loadAd()
    }

    override fun show(listener: MediationListener) {
        // When the listener yields no activity, show returns before subscribing to impressions or
        // showing the ad.
        val activity = listener.requireActivityFor(this) ?: return
        LevelPlay.addImpressionDataListener(this)
        interstitialAd.setListener(this)
        interstitialAd.showAd(activity)
    }

    override fun destroy() {
        super.destroy()
        currentAd = null
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        val request = request ?: return
        this.request = null
        // The unit id is released before the failure is reported, undoing the registration made in
        // init.
        AdapterRegistry.release(request.unitId)
        request.onFailure(IronSourceMapper.fromLevelPlayAdError(error))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        val request = request ?: return
        this.request = null
        // currentAd holds whatever applyLoadedAd returns. If that is null, impressions are read
        // from the LevelPlay data instead.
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
        // auctionId is refreshed here, on info changes and on load, so the impression callback
        // compares against the latest auction.
        auctionId = adInfo.auctionId
        listener?.onAdShown(this)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
    }
}
