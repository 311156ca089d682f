/*
 * Runs a full-screen ad unit through load, show, impression and dismissal. The shared companion
 * field activeAd records which instance is on screen. A show call logs an event, checks the reload
 * wait and posts tryShow on the main executor. tryShow checks screen lock, connectivity and any ad
 * already displayed, may take a ready ad from the adapter's slot cache, marks itself active and
 * then calls the ad's show. onAdShown and onShowFailed act only on the displayed instance. A load
 * that finishes during an impression is kept in pendingAd and restored by the next loadAd.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.ErrorText
import com.velvovik.internal.EventsQueue
import com.velvovik.internal.content.AbstractAdContent
import com.velvovik.internal.content.AdImpressionTracker
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.FormatSlot
import com.velvovik.internal.mediation.MediationAdSlot
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.PlaceholderAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.DeviceState
import com.velvovik.sdk.base.TaskHandle
import com.velvovik.sdk.base.EventList
import com.velvovik.sdk.base.MainExecutor
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

/**
 * Builds its own ScreenAdRequest from format and casId and passes it to the base class, which is
 * what screenAdRequest casts back.
 */
internal abstract class ScreenAd(
    context: Context,
    casId: String,
    format: AdFormat
) : AbstractAdContent(context, ScreenAdRequest(format, casId)) {

    /**
     * Ad that finished loading while this instance was displayed. loadAd consumes it once and
     * destroy releases it.
     */
    @JvmField
    var pendingAd: MediationAd? = null
    /**
     * Wall-clock millis set just before ad.show. A later tryShow compares it with
     * screen_fail_after_sec to decide whether the displayed ad has stayed on screen too long.
     */
    @JvmField
    var lastShowTime = 0L
    /**
     * Set by every show call. It picks "A" or "M" for show_mode in events, and when true
     * reportShowFailure skips the listener for codes 1, 11, 12 and 13.
     */
    @JvmField
    var showAuto = false
    @JvmField
    var lastActivityClass: Class<*>? = null
    @JvmField
    var pendingActivityClass: Class<*>? = null
    /**
     * Fallback load listeners, used only when the request has no screenAdListener. Each node value
     * is cast to AdLoadCallback.
     */
    @JvmField
    var eventQueue: EventList? = null
    /**
     * Kept in step with this instance's entry in the controller's activeShowTasks by
     * setAutoShowEnabled.
     */
    @JvmField
    var autoShowEnabled = false
    /**
     * Cancelled through EventsQueue.cancelAll when a non-full deactivation happens while nothing
     * is displayed.
     */
    @JvmField
    val lifecycleEvents = EventList()

    /**
     * The constructor supplies a ScreenAdRequest, so the cast holds while adRequest still refers
     * to it.
     */
    private val screenAdRequest: ScreenAdRequest
        get() = adRequest as ScreenAdRequest

    fun getScreenAdListener(): ScreenAdContentCallback? {
        return screenAdRequest.screenAdListener
    }

    // No content callback is kept, so this always returns null.
    fun getContentCallback(): AdCallback? {
        return null
    }

    fun setContentCallback(callback: AdCallback?) {
    }

    /**
     * Blocks auto-show for 10000 ms from now and clears activeAd before anything else. If activeAd
     * were not cleared, the reload at the end would be refused by loadAd with status 12.
     */
    override fun onAdDismissed(ad: MediationAd) {
        DebugConfig.autoShowController.blockedUntil = System.currentTimeMillis() + 10000L
        activeAd = null

        if (AdsDebugConfig.settings.debugMode) {
            // Source id 32 logs the ad's own sourceName, and other ids are mapped through
            // AdFormatNames.
            val name = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag > $name: Closed")
        }

        // Passing false, with activeAd now null, lets onDeactivated cancel queued lifecycle
        // events.
        onDeactivated(false)

        // Listener exceptions are logged rather than thrown, so the reload below still runs.
        try {
            val impression = tracker
            if (impression != null) {
                getScreenAdListener()?.onAdDismissed(impression)
            }
            getContentCallback()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: On Ad Dismissed" + ErrorText.format(e, StringBuilder(": "))
            )
        }

        setContentCallback(null)

        if (autoReload) loadAd(null, 1)
    }

    /**
     * currentAd being null makes the middle test false. The reload wait must be below 1, so zero
     * or negative.
     */
    fun isReady(): Boolean {
        return activeAd !== this
                && currentAd?.isExpired() == false
                && getTimeUntilNextLoad() < 1
    }

    final override fun onAdAvailable(ad: MediationAd) {
        // While this ad is displayed, an availability callback whose shownFlags lack bit 16 is
        // treated as a dismissal and posted 100 ms later. For example, flags 17 include 16, so
        // nothing is posted.
        if (this === activeAd) {
            val impression = tracker
            if (impression == null || impression.shownFlags and 16 != 16) {
                MainExecutor.postDelayed(100) { dispatchDismissed(this, ad) }
            }
        }
    }

    fun postTryShow(delay: Int, canWait: Boolean) {
        // canWait false stops tryShow from scheduling another screen-lock retry.
        MainExecutor.postDelayed(delay) { dispatchTryShow(this, canWait) }
    }

    fun show(activity: Activity?, showAuto: Boolean) {
        if (activity != null) {
            // The activity is stored as a weak reference in the tracker, and a null activity
            // leaves the previous one in place.
            DebugConfig.activityTracker.lastActivity.reference = WeakReference(activity)
        }
        this.showAuto = showAuto

        // The event is only sent if the adapter creates one. Each name call is followed by its
        // value.
        MainRegistry.adapterFor(screenAdRequest.casId).createEvent(7)?.let { event ->
            event.setFormat(screenAdRequest.format)
            event.params.name("show_mode")
            event.params.value(if (this.showAuto) "A" else "M")
            MainExecutor.submit(event)
        }

        val timeUntilAvailable = getTimeUntilNextLoad()
        // For example, a wait of 4500 ms logs "4 seconds" because of integer division, and the
        // failure is reported with status 11.
        if (timeUntilAvailable > 0) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: " + "Ad will be available in " + (timeUntilAvailable / 1000) + " seconds"
                )
            }
            reportShowFailure(null, AdStatus(11))
            return
        }

        // Zero delay still goes through the executor queue, and canWait true allows one 500 ms
        // wait for a locked screen.
        postTryShow(0, true)
    }

    fun setEventQueue(eventQueue: EventList?) {
        this.eventQueue = eventQueue
    }

    override fun onAdReady(ad: MediationAd) {
        val listener = getScreenAdListener()
        // The request's screen listener takes priority. Without one, only interstitial and
        // rewarded subclasses notify eventQueue, because other subclasses have no AdType here.
        if (listener != null) {
            val impression = tracker
            if (impression != null) {
                listener.onAdLoaded(impression)
            }
        } else {
            val queue = eventQueue ?: return
            val adFormat = when (this) {
                is InterstitialScreenAd -> AdType.Interstitial
                is RewardedScreenAd -> AdType.Rewarded
                else -> null
            } ?: return

            var node = queue.first()
            while (node != null) {
                // next is read before the callback runs, so the walk continues even if a callback
                // removes its own node.
                val next = node.next()
                try {
                    (node.value() as AdLoadCallback).onAdLoaded(adFormat)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
        }
    }

    final override fun onAdShown(ad: MediationAd) {
        // Ignored unless this instance is displayed and has a tracker. The shared show timeout is
        // cancelled because the impression has started.
        if (this === activeAd) {
            val impression = tracker ?: return
            timeoutTask?.cancel()
            timeoutTask = null

            // Only when impression.onShown accepts the ad is the listener notified and event 9
            // logged. The listener call is posted so it runs after this mediation callback
            // returns.
            if (impression.onShown(ad, this)) {
                if (getScreenAdListener() == null) {
                    getContentCallback()
                } else {
                    MainExecutor.post { notifyShown(this, impression) }
                }
                impression.mainService.createEvent(9)?.let { event ->
                    event.params.name("show_mode")
                    event.params.value(if (showAuto) "A" else "M")
                    event.attach(impression, null)
                    MainExecutor.submit(event)
                }
            }
        }
    }

    override fun handleError(error: AdStatus) {
        // Uses the same routing as onAdReady. An empty queue or a subclass other than interstitial
        // or rewarded drops the error silently.
        val listener = getScreenAdListener()
        if (listener != null) {
            listener.onAdFailedToLoad(screenAdRequest.format, error)
            return
        }
        val queue = eventQueue ?: return
        if (queue.first() == null) return
        val adFormat = when (this) {
            is InterstitialScreenAd -> AdType.Interstitial
            is RewardedScreenAd -> AdType.Rewarded
            else -> null
        } ?: return

        val message = error.message
        var node = queue.first()
        while (node != null) {
            val next = node.next()
            try {
                (node.value() as AdLoadCallback).onAdFailedToLoad(adFormat, message)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
            node = next
        }
    }

    final override fun onAdOpened(ad: MediationAd) {
        // Unlike onAdShown, this forwards whether or not this instance is the displayed one.
        val impression = tracker
        if (impression != null) {
            getScreenAdListener()?.onAdOpened(impression)
        }
        getContentCallback()
    }

    final override fun loadAd(context: Context?, attempt: Int) {
        // The order matters: refuse while displayed, re-report an unexpired ad as ready, restore a
        // pending ad, and only then start a new load in the base class.
        if (activeAd === this) {
            Log.println(
                Log.WARN, "CAS.AI",
                "$logTag: Ad load requested, but a screen ad is still being displayed. Please wait for the screen ad to be dismissed before loading a new one."
            )
            handleError(AdStatus(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }

        currentAd?.let { ad ->
            if (!ad.isExpired()) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$logTag: Ad load requested, but an ad is already ready to be shown."
                    )
                }
                onAdReady(ad)
                return
            }
        }

        pendingAd?.let { ad ->
            pendingAd = null
            if (AdsDebugConfig.settings.debugMode) {
                val name = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $name: Restore as pending content")
            }
            onAdLoaded(adRequest, ad)
            return
        }

        super.loadAd(context, attempt)
    }

    fun onImpressionEnded(impression: AdImpressionTracker) {
        getContentCallback()
    }

    final override fun onShowFailed(ad: MediationAd, error: AdStatus) {
        // Acts only on the displayed ad. activeAd is cleared first, which is what lets the reload
        // below get past loadAd's display check.
        if (this === activeAd) {
            activeAd = null
            onDeactivated(false)
            reportShowFailure(ad, error)

            if (autoReload) {
                loadAd(null, 1)
            }
        }
    }

    open fun onDeactivated(fullUnload: Boolean) {
        // The shared timeoutTask is cancelled only when nothing is displayed or this ad is, so
        // another instance's pending timeout survives.
        if (activeAd == null || activeAd === this) {
            timeoutTask?.cancel()
            timeoutTask = null
        }
        // Lifecycle cancellation runs on the main executor, and only for a non-full deactivation
        // while nothing is displayed.
        if (!fullUnload && activeAd == null && lifecycleEvents.first() != null) {
            MainExecutor.execute { cancelLifecycle(this) }
        }
    }

    fun reportShowFailure(ad: MediationAd?, error: AdStatus) {
        val contentName = if (ad == null) "null"
        else if (ad.sourceId == 32) ad.sourceName
        else AdFormatNames.getName(ad.sourceId)
        Log.println(Log.ERROR, "CAS.AI", "$logTag > $contentName: " + "Show Failed: $error")

        // Auto show does not notify the listener about these codes
        val code = error.code
        // Event 8 below is submitted even when the listener is skipped.
        val skipListener = showAuto && (code == 1 || code == 11 || code == 12 || code == 13)
        if (!skipListener) {
            try {
                getScreenAdListener()?.onAdFailedToShow(screenAdRequest.format, error)
                getContentCallback()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On Ad Failed To Show" + ErrorText.format(e, StringBuilder(": "))
                )
            }
        }
        setContentCallback(null)

        MainRegistry.adapterFor(screenAdRequest.casId).createEvent(8)?.let { event ->
            event.params.name("error_code")
            event.params.value(error.code)
            event.params.name("show_mode")
            event.params.value(if (showAuto) "A" else "M")
            val impression = tracker
            // The event is tied to the impression only when an ad was involved and a tracker
            // exists. Otherwise it records just the format.
            if (ad != null && impression != null) {
                event.attach(impression, null)
            } else {
                event.setFormat(screenAdRequest.format)
            }
            MainExecutor.submit(event)
        }
    }

    fun setAutoShowEnabled(enabled: Boolean) {
        // Calls that do not change the state do nothing.
        if (enabled != autoShowEnabled) {
            autoShowEnabled = enabled
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: " + "Set auto show enabled $enabled")
            }
            val controller = DebugConfig.autoShowController
            synchronized(controller.lock) {
                // Rotates the list once over its current size. It drops cleared references and
                // this instance's entries, keeps the others in order, and then appends this
                // instance when enabling, so it appears at most once.
                repeat(controller.activeShowTasks.size) {
                    val ref = controller.activeShowTasks.removeFirst()
                    val active = ref.get() as ScreenAd?
                    if (active != null && active !== this) {
                        controller.activeShowTasks.add(ref)
                    }
                }

                if (enabled) {
                    controller.activeShowTasks.add(WeakReference(this))
                }
            }
        }
    }

    /**
     * The checks run in order: paused and non-interactive screen, connectivity, an ad already
     * displayed, then the slot cache, before this instance commits to showing.
     */
    fun tryShow(canWait: Boolean) {
        val adapter = MainRegistry.findAdapter(screenAdRequest.casId)
        val config = adapter?.config

        val screenState = DebugConfig.screenState
        // A missing config, or any parameter value other than false, keeps this check on.
        if (screenState != null && screenState.isAppPaused
            && (config == null || config.getParameter("screenad_check_app_pause") != false)
            && !DeviceState.isInteractive(DebugConfig.activityTracker.getContext())
        ) {
            if (canWait) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$logTag: Trying to wait a little longer since the screen is still locked"
                    )
                }
                // Retries once after 500 ms with canWait false. The second attempt fails with
                // status 13 if the screen is still not interactive.
                postTryShow(500, false)
                return
            }
            reportShowFailure(null, AdStatus(13))
            return
        }

        // Requests whose id contains "Core" skip the connectivity check.
        if (!screenAdRequest.requestId.contains("Core")
            && (config == null || config.getParameter("screenad_check_connection") != false)
            && !DebugConfig.network.isConnected()
        ) {
            reportShowFailure(null, AdStatus.NO_CONNECTION)
            return
        }

        val active = activeAd
        val activeContent = active?.currentAd
        if (active != null && activeContent != null) {
            // When screenad_break_impr_samef is true, another displayed instance of a different
            // format blocks the show immediately.
            if (active !== this
                && active.screenAdRequest.format !== screenAdRequest.format
                && config != null
                && config.getParameter("screenad_break_impr_samef") == true
            ) {
                reportShowFailure(null, AdStatus(12))
                return
            }

            // The per-network limit defaults to 50 seconds, and a negative limit blocks for as
            // long as the other ad is displayed.
            val limitTimeSec = NetworkSource.forNetwork(activeContent.sourceId).getSettings()
                .getIntParameter("screen_fail_after_sec", 50)
            val currentTime = System.currentTimeMillis()
            // Example with limit 50 and lastShowTime T: at T+30000 the show is refused (or ignored
            // for the same instance); at T+60000 it proceeds past the stale ad.
            if (limitTimeSec < 0 || currentTime < active.lastShowTime + limitTimeSec * 1000) {
                if (active === this) {
                    Log.println(
                        Log.WARN, "CAS.AI",
                        "$logTag: Ad show requested, but a screen ad is still being displayed"
                    )
                    return
                }
                reportShowFailure(null, AdStatus(12))
                return
            }

            val reason = "Visible ads skipped after timeout: " + (currentTime - active.lastShowTime)
            if (active === this) {
                Log.println(Log.WARN, "CAS.AI", "$logTag: $reason")
            } else {
                // Failing the other instance clears activeAd through its onShowFailed, so this
                // show can continue.
                active.onShowFailed(activeContent, AdStatus(0, reason))
            }
        }

        if (currentAd == null && autoReload && config != null) {
            // Take a ready ad from the shared slot cache when nothing is loaded
            val slot = adapter!!.slots[screenAdRequest.format.index]
            if (slot != null) {
                // Waits up to this many ms (default 500) for findCachedAd on the main executor. A
                // negative value skips the lookup.
                val limitTime = config.getIntParameter("screenad_show_mct", 500)
                if (limitTime >= 0) {
                    try {
                        val ad = MainExecutor.awaitResult(limitTime) {
                            findCachedAd(slot)
                        } as FullScreenAd?
                        if (ad != null) {
                            attachAd(ad as MediationAd)
                        }
                    } catch (e: Throwable) {
                        Log.println(
                            Log.ERROR, "CAS.AI",
                            "$logTag: Find ad in global cache" + ErrorText.format(e, StringBuilder(": "))
                        )
                    }
                }
            }
        }

        val ad = currentAd
        if (ad == null) {
            // The status reflects connectivity at this moment.
            val status = if (DebugConfig.network.isConnected()) AdStatus.NOT_READY else AdStatus.NO_CONNECTION
            reportShowFailure(null, status)
            return
        }
        // activeAd is set before the type and tracker checks so that onShowFailed, which acts only
        // on the displayed ad, can reset it.
        activeAd = this

        if (ad !is FullScreenAd) {
            onShowFailed(
                ad,
                AdStatus(
                    0, "${ad::class} must implement ${FullScreenAd::class.qualifiedName}"
                )
            )
            return
        }

        val impression = tracker
        if (impression == null) {
            onShowFailed(ad, AdStatus(0, "Invalid state, impression not created"))
            return
        }

        lastShowTime = System.currentTimeMillis()
        if (AdsDebugConfig.settings.debugMode) {
            val name = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $name: Try show")
        }

        val activity = DebugConfig.activityTracker.getActivity()
        lastActivityClass = activity?.javaClass
        pendingActivityClass = null

        try {
            // The listener is attached before show so that callbacks fired during show reach this
            // instance. A throwing show is turned into a show failure.
            ad.listener = this
            ad.show(this)
        } catch (e: Throwable) {
            onShowFailed(ad, ContentLoadException("Show exception", e))
            return
        }

        // If bit 1 of shownFlags is already set, no timeout is scheduled. Otherwise
        // ScreenAdTimeout gets screenad_break_dfs ms (default 4000).
        if ((impression.shownFlags and 1) == 1) return
        ScreenAdTimeout.schedule(
            impression.mainService.config.getIntParameter("screenad_break_dfs", 4000), 3, this
        )
    }

    final override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        // A load that completes while this ad is displayed is parked rather than replacing the ad
        // on screen.
        if (activeAd === this) {
            pendingAd = ad
            if (AdsDebugConfig.settings.debugMode) {
                val name = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $name: Saved as pending content during impression")
            }
            return
        }

        super.onAdLoaded(request, ad)
    }

    fun destroy() {
        // Ignored while displayed. Otherwise it stops auto reload, deactivates, leaves auto-show
        // and destroys any parked ad, logging rather than throwing on failure.
        if (activeAd === this) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: The Destroy() call is ignored, the ad is still displayed"
                )
            }
            return
        }
        updateAutoReload(false)
        onDeactivated(false)
        setContentCallback(null)
        setAutoShowEnabled(false)
        try {
            pendingAd?.destroy()
            pendingAd = null
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Destroy pending content" + ErrorText.format(e, StringBuilder(": "))
            )
        }
    }

    companion object {

        /**
         * Shared by every ScreenAd instance.
         */
        @JvmField
        val idCounter = AtomicLong(0L)

        /** Ad instance that is currently displayed fullscreen. */
        @JvmField
        var activeAd: ScreenAd? = null

        /** Pending timeout task, cancelled when the ad is shown or deactivated. */
        @JvmField
        var timeoutTask: TaskHandle? = null

        /** Picks the highest-priced ready fullscreen ad of the slot. */
        fun findCachedAd(slot: FormatSlot): FullScreenAd? {
            // Units in progress or holding a PlaceholderAd are skipped, and a later unit wins a
            // price tie. The fallback wins only with a strictly higher price, or above -10 when no
            // unit qualified. For example, units at 1.2 and 1.5 with a fallback at 1.5 pick the
            // 1.5 unit.
            var slotAd: MediationAdSlot? = null
            for (unit in slot.bidding.slotList) {
                if (!unit.isInProgress) {
                    val unitAd = unit.currentAd
                    if (unitAd != null && unitAd !is PlaceholderAd
                        && (slotAd == null || !(slotAd.bidPrice > unit.bidPrice))
                    ) {
                        slotAd = unit
                    }
                }
            }

            val maxPrice =
                if (slotAd != null) slotAd.bidPrice
                else -10.0

            val fallbackAd = slot.fallback.findReady()
            if (fallbackAd != null && maxPrice < fallbackAd.bidPrice) {
                slotAd = fallbackAd
            }
            val ad = slotAd?.takeReadyAd()

            // A ready ad that is not a FullScreenAd yields null.
            return ad as? FullScreenAd
        }

        fun cancelLifecycle(screenAd: ScreenAd) {
            EventsQueue.cancelAll(screenAd.lifecycleEvents)
        }

        fun notifyShown(screenAd: ScreenAd, impression: AdImpressionTracker) {
            // Runs as a posted task, so listener errors are logged here instead of propagating.
            try {
                screenAd.getScreenAdListener()?.onAdShowed(impression)
                screenAd.getContentCallback()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${screenAd.logTag}: On Ad Shown" + ErrorText.format(e, StringBuilder(": "))
                )
            }
        }

        fun dispatchDismissed(screenAd: ScreenAd, ad: MediationAd) {
            screenAd.onAdDismissed(ad)
        }

        fun dispatchTryShow(screenAd: ScreenAd, canWait: Boolean) {
            screenAd.tryShow(canWait)
        }
    }
}
