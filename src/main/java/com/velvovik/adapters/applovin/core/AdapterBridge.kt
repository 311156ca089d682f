/*
 * Receives events from a MediationAd and forwards them to an AppLovin MAX adapter listener through
 * hooks that each subclass binds to one format. onAdLoaded registers the bridge as the ad's
 * listener. showAd then stores the activity and shows a full-screen ad, turning a non-full-screen
 * ad or a thrown exception into a display failure. Failures raised by the ad after loading are
 * reported as display failures, while expiration is reported as a load failure.
 */
package com.velvovik.adapters.applovin.core

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdNetworkNames
import org.json.JSONObject

/**
 * The format is used only to build labels for logTag and the debug load log.
 */
abstract class AdapterBridge(
    private val format: AdFormat
) : MediationListener {

    /**
     * Set by showAd and preferred by findActivity over the context service's current activity.
     * Nothing here clears it.
     */
    private var activity: Activity? = null

    /**
     * Receives AD_EXPIRED from onAdExpiration, and INTERNAL_ERROR from BannerBridge when building
     * a view fails.
     */
    abstract fun onLoadFailed(error: MaxAdapterError)

    /**
     * Registering here routes the ad's later shown, clicked, dismissed and failed events to this
     * bridge. Subclasses call super before telling MAX the ad is loaded.
     */
    open fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        ad.listener = this
    }

    /**
     * Logs only in debug mode. The bid response is cut to 50 characters, and local extras are
     * appended only when there are any.
     */
    fun logLoadRequest(parameters: MaxAdapterResponseParameters?) {
        if (!MediationManager.isDebug()) return
        if (parameters == null) {
            Log.e("CAS.AI_C", "No adapter params")
            return
        }
        val log = StringBuilder().apply {
            append("(D) Load ")
            append(format.getLabel())
            append(" ad ")
            append(parameters.adUnitId)
            append("\nPlacement: ")
            append(parameters.thirdPartyAdPlacementId)
            append("\nBid response: ")
            append(parameters.bidResponse?.take(50))
            append("\nServer: ")
            append(BundleUtils.toJSONObject(parameters.serverParameters))
        }.toString()

        if (parameters.localExtraParameters.isNotEmpty())
            Log.d("CAS.AI_C", log + "\nLocal: " + JSONObject(parameters.localExtraParameters))
        else
            Log.d("CAS.AI_C", log)
    }

    /**
     * The defaults for reward, dismiss and impression do nothing; subclasses override only the
     * events their MAX listener can receive.
     */
    override fun onUserEarnedReward(ad: MediationAd) {
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    override fun onAdImpression(ad: MediationAd) {
    }

    /**
     * Final, so expiration reaches MAX as a load failure with AD_EXPIRED in every subclass.
     */
    final override fun onAdExpiration(ad: MediationAd) {
        onLoadFailed(MaxAdapterError.AD_EXPIRED)
    }

    /**
     * Returns null when the ad has no creative id, so MAX receives no extra info instead of an
     * empty bundle.
     */
    fun createBundle(ad: MediationAd): Bundle? {
        val creativeId = ad.creativeId ?: return null
        val bundle = Bundle()
        bundle.putString("creative_id", creativeId)
        return bundle
    }

    fun showAd(activity: Activity, ad: MediationAd) {
        val fullScreenAd = ad as? FullScreenAd
        if (fullScreenAd == null) {
            onShowFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
            return
        }

        // Stored before showing, so requireActivityFor can return this activity in preference to
        // the context service's activity.
        this.activity = activity

        try {
            ad.listener = this
            fullScreenAd.show(this)
        } catch (e: Throwable) {
            val ex = ": " + Log.getStackTraceString(e)
            // For source id 32 the log uses the ad's own sourceName instead of a name from the
            // AdNetworkNames table.
            val info = if (ad.sourceId == 32)
                ad.sourceName else AdNetworkNames.getName(ad.sourceId)
            Log.println(Log.ERROR, "CAS.AI", "$logTag > $info: Show screen failed$ex")

            onShowFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
        }
    }

    /**
     * Wraps any AdStatus as AD_DISPLAY_FAILED and keeps the status code and message as
     * mediated-network details. requireActivityFor's AdStatus(13) arrives here too.
     */
    override fun onAdFailed(ad: MediationAd, error: AdStatus) {
        val displayFailed = MaxAdapterError.AD_DISPLAY_FAILED
        onShowFailed(
            MaxAdapterError(
                displayFailed.code,
                displayFailed.message,
                error.code,
                error.message
            ), null
        )
    }

    abstract fun onShowFailed(error: MaxAdapterError, extraInfo: Bundle?)

    override fun getContextService(): ContextService = MediationManager.contextService

    /**
     * When neither the stored activity nor the context service has an activity, the ad is failed
     * through onAdFailed before this returns null, so MAX receives a display failure.
     */
    override fun requireActivityFor(ad: MediationAd): Activity? {
        val activity = this.activity ?: getContextService().getActivity()
        if (activity != null) return activity

        onAdFailed(ad, AdStatus(13))
        return null
    }

    final override val logTag: String
        get() = format.getLabel() + " > Bridge"
}
