/*
 * Represents one ironSource demand-only interstitial or rewarded instance, chosen by the request
 * format. Its SDK callbacks arrive through the shared DemandOnlyListener, keyed by unit ID.
 * DemandOnlyListener.createAd builds it, stores it and then calls loadAd, and the listener reports
 * the load result to the public request field. show hands the SDK the current activity and shows
 * the instance if the SDK reports it ready; destroy removes it from the shared map.
 */
package com.velvovik.adapters.ironsource.demand

import android.app.Activity
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdStatus
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource

class DemandOnlyAd(request: MediationScreenAdRequest) : MediationAd(), FullScreenAd, BidResult {

    /**
     * Any format other than REWARDED is handled as an interstitial.
     */
    private val isRewarded = request.format == AdFormat.REWARDED

    /**
     * Public so that DemandOnlyListener can report the load result and clear the request
     * afterwards.
     */
    var request: MediationScreenAdRequest? = request

    init {
        unitId = request.unitId
        sourceId = 14
    }

    fun loadAd(activity: Activity) {
        if (isRewarded) {
            // The SDK takes one listener per format, so the shared object is set again before each
            // load.
            IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyListener)
            IronSource.loadISDemandOnlyRewardedVideo(activity, unitId)
        } else {
            IronSource.setISDemandOnlyInterstitialListener(DemandOnlyListener)
            IronSource.loadISDemandOnlyInterstitial(activity, unitId)
        }
    }

    override fun show(listener: MediationListener) {
        listener.getContextService().getActivity()?.let {
            // Passes the listener's current activity to the SDK before showing, when one is
            // available.
            ContextProvider.getInstance().updateActivity(it)
        }
        if (isRewarded) {
            // If the SDK reports nothing available, the listener is told NOT_READY.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(unitId)) {
                // The shared listener is set again right before showing.
                IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyListener)
                IronSource.showISDemandOnlyRewardedVideo(unitId)
            } else listener.onAdFailed(this, AdStatus.NOT_READY)
        } else {
            if (IronSource.isISDemandOnlyInterstitialReady(unitId)) {
                IronSource.setISDemandOnlyInterstitialListener(DemandOnlyListener)
                IronSource.showISDemandOnlyInterstitial(unitId)
            } else listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun destroy() {
        super.destroy()
        DemandOnlyListener.removeAd(this)
    }
}
