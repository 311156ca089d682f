package com.velvovik.adapters.ironsource.core

import android.app.Activity
import android.widget.FrameLayout
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdStatus
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType

/**
 * One LevelPlay floor instance waiting for the shared core ad. The core ad applied to it reports
 * its events here, and they are passed on to the LevelPlay listener of that instance.
 */
class AdWrapper(
    private val adFormat: AdFormat,
    private val floor: Double,
    private val listener: AdapterAdListener
) : MediationListener {

    private var appliedAd: MediationAd? = null

    override val logTag: String
        get() = adFormat.getLabel() + " > Floor " + floor

    fun floor(): Double = floor

    fun appliedAd(): MediationAd? = appliedAd

    fun setCore(ad: MediationAd) {
        appliedAd = ad
    }

    fun fail(status: AdStatus) {
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, status.code, status.message)
    }

    /** Reports the full-screen floor as loaded with the applied core ad. */
    fun showAd(ad: MediationAd) {
        listener.onAdLoadSuccess()
    }

    /** Reports the banner floor as loaded with the view of the applied core ad. */
    fun showBanner(request: MultiImageAdRequest, ad: MediationAd) {
        val view = (ad as BannerMediationAd).createView(request, this)
        (listener as AdapterAdViewListener).onAdLoadSuccess(
            view,
            FrameLayout.LayoutParams(request.createLayoutParams())
        )
    }

    override fun getContextService(): ContextService = MediationManager.contextService

    override fun requireActivityFor(ad: MediationAd): Activity? {
        return getContextService().getActivity() ?: run {
            onAdFailed(ad, AdStatus(13))
            null
        }
    }

    override fun onAdShown(ad: MediationAd) {
        (listener as? AdapterAdInteractionListener)?.run {
            onAdOpened()
            onAdShowSuccess()
        }
    }

    override fun onAdImpression(ad: MediationAd) {
        // LevelPlay counts the impression of its floor instance itself.
    }

    override fun onAdClicked(ad: MediationAd) {
        when (listener) {
            is AdapterAdInteractionListener -> listener.onAdClicked()
            is AdapterAdViewListener -> listener.onAdClicked()
        }
    }

    override fun onAdFailed(ad: MediationAd, error: AdStatus) {
        (listener as? AdapterAdInteractionListener)?.onAdShowFailed(error.code, error.message)
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        (listener as? AdapterAdRewardListener)?.onAdRewarded()
    }

    override fun onAdDismissed(ad: MediationAd) {
        (listener as? AdapterAdInteractionListener)?.onAdClosed()
    }

    override fun onAdExpiration(ad: MediationAd) {
        // LevelPlay has no expiry callback for a loaded floor instance.
    }
}
