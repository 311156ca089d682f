/*
 * Holds the single ad currently attached to a loader and turns the network callbacks it receives
 * into tracker updates and subclass hooks. Each loaded ad passes through onAdLoaded, which either
 * keeps the existing ad or attaches the new one. attachAd makes this object the ad's listener and
 * builds a fresh AdImpressionTracker for it. Impression, click, expiry and failure callbacks
 * update the tracker on the calling thread, then post the matching subclass hook to MainExecutor
 * through wrappers in the companion object. currentAd and tracker are shared by all callbacks, and
 * replacing or clearing the ad hands the old one to destroyAd on the main executor.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.ErrorText
import com.velvovik.internal.content.screen.RewardedScreenAd
import com.velvovik.internal.content.screen.ScreenAd
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.services.DebugConfig
import com.velvovik.internal.services.ErrorEvent
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

internal abstract class AbstractAdContent(context: Context?, request: AdRequest2) :
    AdLoader2(context, request), MediationListener {

    /**
     * Set only by attachAd and cleared by clearCurrentAd; onAdExpired ignores any ad that is not
     * this one.
     */
    var currentAd: MediationAd? = null

    /**
     * Replaced on each attachAd and null until the first attach; while null, impression and shown
     * tracking are skipped, though click hooks are still posted.
     */
    var tracker: AdImpressionTracker? = null

    final override fun getContextService(): ContextService {
        return DebugConfig.contextService
    }

    final override fun requireActivityFor(ad: MediationAd): Activity? {
        val activity = DebugConfig.contextService.getActivity()
        // An activity that is finishing or destroyed counts as absent: the ad is failed with
        // status code 13 and null is returned, so callers must stop on null.
        return if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity
        } else {
            onAdFailed(ad, AdStatus(13))
            null
        }
    }

    final override fun onAdImpression(ad: MediationAd) {
        val tracker = tracker
        // onBidBilling returns true only on its first call for a tracker and false after
        // onAdFailed, so the impression hook is posted at most once per tracker even if the
        // network reports several impressions.
        if (tracker != null && tracker.onBidBilling(ad, this)) {
            // Bit 1 is set by the tracker's onShown; if no show was reported yet, the impression
            // also counts as the show before the hook is posted.
            if (tracker.shownFlags and 1 != 1) {
                onAdShown(ad)
            }
            MainExecutor.post { impressionAdSafely(tracker) }
        }
    }

    abstract fun onAdImpressionInternal(impression: AdImpressionTracker)

    override fun onAdDismissed(ad: MediationAd) {
        // No action by default
    }

    final override fun onAdExpiration(ad: MediationAd) {
        MainExecutor.post { expireAdSafely(ad) }
    }

    override fun onAdShown(ad: MediationAd) {
        tracker?.onShown(ad, this)
    }

    fun onAdExpired(ad: MediationAd) {
        // Callbacks from an ad that has already been replaced do nothing.
        if (currentAd == ad) {
            val format = ad.sourceId
            val typeName = if (format == 32) ad.sourceName else AdFormatNames.getName(format)
            Log.println(Log.WARN, "CAS.AI", "$logTag > $typeName: Ad Expired")
            // While loading is true, the expired ad is neither cleared nor reported.
            if (!loading) {
                // The expired ad is cleared and its destruction posted first; then a reload starts
                // or the expiry is reported, depending on autoReload.
                clearCurrentAd(true)
                if (autoReload) {
                    loadAd(null, 1)
                } else {
                    notifyError(AdStatus.EXPIRED)
                }
            }
        }
    }

    final override fun onAdClicked(ad: MediationAd) {
        // The click is counted synchronously, while the subclass hook runs later on the main
        // executor.
        tracker?.onClick(ad, this)
        MainExecutor.post { clickAdSafely(ad) }
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        // No action by default
    }

    abstract fun onAdClickedInternal(ad: MediationAd)

    final override fun onAdFailed(ad: MediationAd, error: AdStatus) {
        tracker?.run {
            // Setting bits 16, 2 and 1 makes later onShown and onBidBilling calls return false, so
            // a failed ad can no longer be shown or billed through this tracker.
            shownFlags = 16 or 2 or 1
            // Only a status with code 0 is also submitted as an ErrorEvent with code 128, the
            // tracker's network id and format.
            if (error.code == 0) {
                MainExecutor.submit(
                    ErrorEvent(
                        128,
                        casId,
                        error,
                        source.networkId,
                        format,
                        null
                    )
                )
            }
        }
        MainExecutor.post { errorAdSafely(ad, error) }
    }

    abstract fun onAdErrorInternal(ad: MediationAd, error: AdStatus)

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        // Bidding ads skip the replacement logic below and go straight to the base loader.
        if (ad is BiddableAd) {
            return super.onAdLoaded(request, ad)
        }
        val currentAdInstance = currentAd
        // A result with negative cpm does not displace a current ad with positive cpm: with
        // current cpm 1.5 and new cpm -1, the base loader is told the current ad loaded.
        if (currentAdInstance != null && ad.cpm < 0 && currentAdInstance.cpm > 0) {
            if (AdsDebugConfig.settings.debugMode) {
                val typeName = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
                Log.println(
                    Log.DEBUG,
                    "CAS.AI", "$logTag > $typeName: Skip back fill ad as live ad is applied"
                )
            }
            return super.onAdLoaded(request, currentAdInstance)
        }
        // A different ad replaces the current one; the old ad is cleared before the new one is
        // attached, so tracker always belongs to currentAd.
        if (currentAdInstance != ad) {
            clearCurrentAd(false)
            attachAd(ad)
        }
        super.onAdLoaded(request, ad)
    }

    fun attachAd(ad: MediationAd) {
        currentAd = ad
        ad.listener = this
        // The request format is switched to REWARDED before the tracker is built, because the
        // tracker copies adRequest.format at construction.
        if (this is RewardedScreenAd) {
            ((this as ScreenAd).adRequest as ScreenAdRequest).format = AdFormat.REWARDED
        }
        // Constructing the tracker also registers the ad with the ad monitor and sends an event,
        // so each attach produces one such event.
        tracker = AdImpressionTracker(
            ad,
            adRequest.format,
            adRequest.casId,
            adRequest.elapsedTime,
            loadCycle
        )
    }

    fun updateAutoReload(autoReload: Boolean) {
        // Only a real change acts: turning off cancels any pending load task, and turning on with
        // no ad attached starts a load at once.
        if (this.autoReload != autoReload) {
            this.autoReload = autoReload
            if (!autoReload) {
                loadTask?.cancel()
                loadTask = null
            }
            if (autoReload && currentAd == null) {
                loadAd(null, 1)
            }
        }
    }

    open fun clearCurrentAd(unsouted: Boolean) {
        // lastResult is reset even when no ad is attached.
        lastResult = null
        val ad = currentAd ?: return
        currentAd = null
        // The field is cleared before destruction is posted, so callbacks arriving in between no
        // longer match currentAd.
        MainExecutor.post { destroyAdSafely(ad) }
    }

    open fun destroyAd(ad: MediationAd) {
        // Any throwable from the network's destroy is logged and swallowed.
        try {
            ad.destroy()
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: On Destroy ad${ErrorText.format(e, StringBuilder(": "))}")
        }
    }

    // region Safe Invoke
    companion object {
        private fun AbstractAdContent.destroyAdSafely(ad: MediationAd) {
            destroyAd(ad)
        }

        /**
         * The wrappers below run on the main executor; those with a try block log a throwable from
         * the subclass hook under the CAS.AI tag instead of letting it escape the posted task.
         */
        private fun AbstractAdContent.impressionAdSafely(ad: AdImpressionTracker) {
            try {
                onAdImpressionInternal(ad)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Impression${ErrorText.format(e, StringBuilder(": "))}")
            }
        }

        private fun AbstractAdContent.clickAdSafely(ad: MediationAd) {
            try {
                onAdClickedInternal(ad)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Clicked${ErrorText.format(e, StringBuilder(": "))}")
            }
        }

        private fun AbstractAdContent.expireAdSafely(ad: MediationAd) {
            try {
                onAdExpired(ad)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Expired${ErrorText.format(e, StringBuilder(": "))}")
            }
        }

        private fun AbstractAdContent.errorAdSafely(ad: MediationAd, error: AdStatus) {
            onAdErrorInternal(ad, error)
        }
    }
    // endregion
}
