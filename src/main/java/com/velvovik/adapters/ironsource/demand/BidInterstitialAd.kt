/*
 * Loads a bidding interstitial from the ironSource SDK with a bid response, reports the load
 * result to the screen-ad request, and later shows the ad and forwards its callbacks. Loading
 * starts in the constructor, with this object as the loader listener; the first load callback
 * consumes the request and clears it. show attaches this object as the ad listener just before
 * showing, so click, dismiss, show-failure and impression events reach the inherited listener.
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
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest

internal class BidInterstitialAd(
    request: MediationScreenAdRequest,
    bidResponse: String
) : MediationAd(), FullScreenAd, BidResult, InterstitialAdLoaderListener, InterstitialAdListener {

    /**
     * Cleared after the first load result, so the request is notified at most once.
     */
    private var request: MediationScreenAdRequest? = request
    private var interstitialAd: InterstitialAd? = null

    init {
        InterstitialAdLoader.loadAd(
            InterstitialAdRequest.Builder(request.unitId, bidResponse).build(), this
        )
    }

    override fun show(listener: MediationListener) {
        val ad = interstitialAd
        // An ad that is missing or no longer ready to show is reported as NOT_READY instead of
        // being shown.
        if (ad != null && ad.isReadyToShow()) {
            // Without an activity, the method returns before attaching the listener or showing,
            // and no callback is sent from here.
            val activity = listener.requireActivityFor(this) ?: return
            ad.setListener(this)
            ad.show(activity)
            // onAdShown is called right after the show request, while the impression is reported
            // separately when the SDK calls onInterstitialAdShown.
            listener.onAdShown(this)
        } else {
            listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
        listener?.onAdClicked(this)
    }

    override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
        listener?.onAdDismissed(this)
    }

    override fun onInterstitialAdFailedToShow(interstitialAd: InterstitialAd, error: IronSourceError) {
        listener?.onAdFailed(this, IronSourceMapper.fromIronSourceError(error))
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError) {
        request?.onFailure(IronSourceMapper.fromIronSourceError(error))
        request = null
    }

    override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
        this.interstitialAd = interstitialAd
        creativeId = interstitialAd.adInfo.adId
        request?.onAdLoaded(this)
        request = null
    }

    override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
        listener?.onAdImpression(this)
    }

    override fun destroy() {
        super.destroy()
        // The field is nulled first, so a second destroy call does nothing; the listener is
        // detached before the SDK ad is destroyed.
        interstitialAd?.run {
            interstitialAd = null
            setListener(null)
            destroy()
        }
    }
}
