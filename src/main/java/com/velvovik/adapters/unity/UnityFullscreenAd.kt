/*
 * Loads and shows a Unity Ads full-screen ad through the static UnityAds load and show calls, with
 * this object acting as both load and show listener. startOnUi stores the screen request and
 * starts the load, and the load callbacks report to that request after mapping Unity load errors
 * to AdStatus values. show then plays the ad on the listener's activity. The show callbacks report
 * impression, click, reward, dismissal or failure to the inherited listener.
 */
package com.velvovik.adapters.unity

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.UiLoadWork
import com.cleversolutions.ads.AdStatus
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

internal class UnityFullscreenAd : MediationAd(), FullScreenAd,
    UiLoadWork, IUnityAdsLoadListener, IUnityAdsShowListener {

    private var loadListener: MediationScreenAdRequest? = null

    override fun startOnUi(request: AdRequest2) {
        // The request is kept so the load callbacks can report to it, and onUnityAdsAdLoaded
        // clears it after reporting.
        loadListener = request.asScreenRequest()
        // A random object id links the load and show calls of this ad
        creativeId = UUID.randomUUID().toString()
        val options = UnityAdsLoadOptions().apply {
            request.bidResponse?.let { setAdMarkup(it) }
            setObjectId(creativeId)
        }
        UnityAds.load(request.unitId, options, this)
    }

    override fun show(listener: MediationListener) {
        // When requireActivityFor returns null, the method returns without calling UnityAds.show.
        val activity = listener.requireActivityFor(this) ?: return
        // If the activity is finishing, the failure is reported to the listener with code 0 and
        // the ad is not shown.
        if (activity.isFinishing) {
            listener.onAdFailed(this, AdStatus(0, "Activity is finished"))
        } else {
            val options = UnityAdsShowOptions().apply {
                setObjectId(creativeId)
            }
            UnityAds.show(activity, unitId, options, this)
        }
    }

    override fun onUnityAdsAdLoaded(placementId: String) {
        loadListener?.onAdLoaded(this)
        loadListener = null
    }

    override fun onUnityAdsFailedToLoad(
        placementId: String, error: UnityAds.UnityAdsLoadError, message: String?
    ) {
        loadListener?.onFailure(
            when (error) {
                UnityAds.UnityAdsLoadError.NO_FILL -> AdStatus.NO_FILL
                UnityAds.UnityAdsLoadError.TIMEOUT -> AdStatus.TIMEOUT
                UnityAds.UnityAdsLoadError.INITIALIZE_FAILED -> AdStatus(7, message)
                UnityAds.UnityAdsLoadError.INVALID_ARGUMENT -> AdStatus(10, message)
                else -> AdStatus(0, message)
            }
        )
    }

    override fun onUnityAdsShowStart(placementId: String) {
        listener?.onAdImpression(this)
    }

    override fun onUnityAdsShowClick(placementId: String) {
        listener?.onAdClicked(this)
    }

    override fun onUnityAdsShowComplete(
        placementId: String,
        state: UnityAds.UnityAdsShowCompletionState
    ) {
        val listener = listener ?: return
        // Only a COMPLETED state grants the reward, which is reported before the dismissal; any
        // other completion state goes straight to onAdDismissed, and nothing is reported without a
        // listener.
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            listener.onUserEarnedReward(this)
        }
        listener.onAdDismissed(this)
    }

    override fun onUnityAdsShowFailure(
        placementId: String, error: UnityAds.UnityAdsShowError?, message: String?
    ) {
        // Show errors that have no dedicated AdStatus, and a null error, fall back to code 0 with
        // the network's message.
        listener?.onAdFailed(
            this,
            when (error) {
                UnityAds.UnityAdsShowError.NO_CONNECTION -> AdStatus.NO_CONNECTION
                UnityAds.UnityAdsShowError.TIMEOUT -> AdStatus.TIMEOUT
                UnityAds.UnityAdsShowError.ALREADY_SHOWING -> AdStatus(12)
                UnityAds.UnityAdsShowError.NOT_READY -> AdStatus.NOT_READY
                UnityAds.UnityAdsShowError.NOT_INITIALIZED -> AdStatus(7, message)
                UnityAds.UnityAdsShowError.INVALID_ARGUMENT -> AdStatus(10, message)
                else -> AdStatus(0, message)
            }
        )
    }

}
