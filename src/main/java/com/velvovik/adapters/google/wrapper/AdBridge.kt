/*
 * Adapts one mediated ad to the Google Mobile Ads mediation interfaces for banner, interstitial,
 * rewarded and app-open formats. Google's side calls showAd or getView, and the mediated ad
 * reports show events back through the MediationListener overrides. Those overrides post each
 * event to the main thread through MainExecutor, where the companion helpers pass it to the Google
 * callback. The owner supplies the view, the callback and a weak listener through setters; while
 * the callback is null, Google-facing events are dropped. Show failures go to the weak listener
 * and, for full-screen formats only, to the Google callback as an AdError.
 */
package com.velvovik.adapters.google.wrapper

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import java.lang.ref.WeakReference

class AdBridge(
    private val format: AdFormat,
    private val ad: MediationAd
) : MediationListener, MediationBannerAd, MediationInterstitialAd,
    MediationRewardedAd, MediationAppOpenAd {

    /**
     * getView returns this with !!, so setView must supply a view before Google asks for it.
     */
    private var view: View? = null
    private var callback: MediationAdCallback? = null
    /**
     * Captured in showAd, and null when that context is not an Activity; requireActivityFor reads
     * it first.
     */
    private var activity: Activity? = null

    /**
     * Held weakly, so this bridge does not keep that listener reachable; only onAdAvailable and
     * onShowFailed are forwarded to it.
     */
    private var listenerRef: WeakReference<MediationListener>? = null

    override val logTag: String
        get() = format.getLabel() + " > Bridge"

    override fun getContextService(): ContextService = MediationManager.contextService

    override fun getView(): View {
        return view!!
    }

    fun setView(view: View?) {
        this.view = view
    }

    /**
     * Only FullScreenAd content can be shown; a banner or native ad reports NOT_READY through
     * onShowFailed. The bridge registers itself as the ad's listener before show, so the show
     * events come back to the overrides below. Any throwable is logged and becomes a failure with
     * code 0 and the exception's message.
     */
    override fun showAd(context: Context) {
        val content = ad
        if (content !is FullScreenAd) {
            onShowFailed(ad, AdStatus.NOT_READY)
            return
        }
        activity = context as? Activity

        try {
            content.listener = this
            content.show(this)
        } catch (e: Throwable) {
            val errorMessage = ": " + Log.getStackTraceString(e)
            // The log name uses the ad's own sourceName when sourceId is 32, and looks up any
            // other id in AdFormatNames.
            val name = if (content.sourceId == 32) content.sourceName else
                AdFormatNames.getName(content.sourceId)
            Log.println(Log.ERROR, "CAS.AI", "$logTag > $name: Show screen failed$errorMessage")
            this.onShowFailed(ad, AdStatus(0, e.message))
        }
    }

    override fun onAdOpened(ad: MediationAd) {
        // The callback is captured when the event is posted; notifyAdOpened also sends
        // onVideoStart first for rewarded ads.
        val owner = callback ?: return
        MainExecutor.post {
            notifyAdOpened(this, owner)
        }
    }

    override fun onAdClicked(ad: MediationAd) {
        // The click, dismissal and impression helpers read the callback only when they run on the
        // main thread, not when the event is posted.
        MainExecutor.post {
            notifyClicked(this)
        }
    }

    override fun onAdDismissed(ad: MediationAd) {
        MainExecutor.post {
            notifyClosed(this)
        }
    }

    override fun onAdAvailable(ad: MediationAd) {
        // Availability is not passed to Google; only the weak listener hears it.
        listenerRef?.get()?.onAdAvailable(ad)
    }

    override fun onAdImpression(ad: MediationAd) {
        MainExecutor.post {
            notifyImpression(this)
        }
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        val owner = callback ?: return
        // A reward is reported only for the REWARDED format with a rewarded callback, as
        // onVideoComplete followed by onUserEarnedReward.
        if (format === AdFormat.REWARDED && owner is MediationRewardedAdCallback) {
            MainExecutor.post {
                notifyRewardComplete(owner)
            }
        }
    }

    override fun onShowFailed(ad: MediationAd, error: AdStatus) {
        // Copies the status code and message into an AdError. For example, showAd on a
        // banner-format bridge reaches here with NOT_READY, but only the weak listener hears it,
        // because banner formats fail the check below.
        val adError = AdError(error.code, error.message, "com.velvovik")
        listenerRef?.get()?.onShowFailed(ad, error)

        val currentCallback = callback
        if ((format === AdFormat.APP_OPEN ||
                    format === AdFormat.INTERSTITIAL ||
                    format === AdFormat.REWARDED) &&
            currentCallback != null) {
            MainExecutor.post {
                notifyShowFailed(currentCallback, adError)
            }
        }
    }

    /**
     * Prefers the activity from showAd, then the context service's activity. If neither exists, it
     * reports AdStatus(13) as a show failure and returns null, so callers must handle null.
     */
    override fun requireActivityFor(ad: MediationAd): Activity? {
        var resultActivity: Activity? = activity
        if (resultActivity == null) {
            resultActivity = getContextService().getActivity()
        }
        if (resultActivity == null) {
            onShowFailed(ad, AdStatus(13))
            return null
        }
        return resultActivity
    }

    fun setListenerRef(reference: WeakReference<MediationListener>?) {
        this.listenerRef = reference
    }

    fun getAd(): MediationAd {
        return ad
    }

    fun setCallback(callback: MediationAdCallback?) {
        this.callback = callback
    }

    fun destroyAd() {
        ad.destroy()
    }

    companion object {
        private fun notifyAdOpened(bridge: AdBridge, callback: MediationAdCallback) {
            if (bridge.format === AdFormat.REWARDED && callback is MediationRewardedAdCallback) {
                callback.onVideoStart()
            }
            callback.onAdOpened()
        }

        private fun notifyRewardComplete(callback: MediationAdCallback) {
            // The cast is unchecked here; the only caller checks the type before posting.
            val rewardedCallback = callback as MediationRewardedAdCallback
            rewardedCallback.onVideoComplete()
            rewardedCallback.onUserEarnedReward()
        }

        private fun notifyClosed(bridge: AdBridge) {
            bridge.callback?.onAdClosed()
        }

        private fun notifyClicked(bridge: AdBridge) {
            bridge.callback?.reportAdClicked()
        }

        private fun notifyImpression(bridge: AdBridge) {
            bridge.callback?.reportAdImpression()
        }

        private fun notifyShowFailed(callback: MediationAdCallback, error: AdError) {
            // Each full-screen callback type gets its own onAdFailedToShow; any other callback
            // type receives nothing.
            when (callback) {
                is MediationAppOpenAdCallback -> {
                    callback.onAdFailedToShow(error)
                }
                is MediationInterstitialAdCallback -> {
                    callback.onAdFailedToShow(error)
                }
                is MediationRewardedAdCallback -> {
                    callback.onAdFailedToShow(error)
                }
            }
        }
    }

}
