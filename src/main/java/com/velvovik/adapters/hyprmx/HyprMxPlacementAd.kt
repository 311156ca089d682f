/*
 * Wraps a HyprMX full-screen placement for mediation. Loading starts in the constructor, and
 * onAdLoaded resolves the request once, registering for expiry only on success. show plays the ad
 * only when the placement reports it available. Start, impression, close, reward, display-error
 * and expiry events become calls on the inherited listener, which must be set before showing;
 * AdBridge sets it just before calling show.
 */
package com.velvovik.adapters.hyprmx

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdStatus
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.HyprMXShowListener
import com.hyprmx.android.sdk.placement.Placement

class HyprMxPlacementAd(private var placement: Placement, request: MediationScreenAdRequest) : MediationAd(),
    FullScreenAd, BidResult, HyprMXLoadAdListener, HyprMXShowListener, HyprMXRewardedShowListener,
    HyprMXPlacementExpiryListener {

    /**
     * Nullable copy of the request that is cleared once loading reports a result.
     */
    private var request: MediationScreenAdRequest? = request

    init {
        // A bid response, when present, is loaded as a bid; otherwise a regular load starts.
        request.bidResponse?.let {
            placement.loadAd(it, this)
        } ?: placement.loadAd(this)
    }

    override fun destroy() {
        super.destroy()
        placement.setPlacementExpiryListener(null)
    }

    override fun show(listener: MediationListener) {
        if (placement.isAdAvailable) {
            placement.showAd(this)
        } else {
            // This failure goes to the listener passed to show, not to the inherited one.
            listener.onAdFailed(this, AdStatus.NOT_READY)
        }
    }

    override fun onAdClosed(placement: Placement, rewarded: Boolean) {
        listener?.onAdDismissed(this)
    }

    override fun onAdImpression(placement: Placement) {
        listener?.onAdImpression(this)
    }

    override fun onAdLoaded(isAdAvailable: Boolean) {
        val request = request ?: return
        this.request = null

        if (isAdAvailable) {
            // Expiry is watched only for a loaded ad; destroy removes the expiry listener again.
            placement.setPlacementExpiryListener(this)
            request.notifyLoaded(this)
        } else {
            request.onFailure(AdStatus.NO_FILL)
        }
    }

    override fun onAdStarted(placement: Placement) {
        listener?.onAdShown(this)
    }

    override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) {
        // Reported with code 0 and the HyprMX error's string form.
        listener?.onAdFailed(this, AdStatus(0, hyprMXError.toString()))
    }

    override fun onAdExpired(placement: Placement) {
        listener?.onAdExpiration(this)
    }

    override fun onAdRewarded(
        placement: Placement,
        rewardName: String,
        rewardAmount: Int
    ) {
        // The reward name and amount are not passed on.
        listener?.onUserEarnedReward(this)
    }

}
