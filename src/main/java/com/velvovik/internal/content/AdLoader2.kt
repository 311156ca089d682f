/*
 * Runs the load lifecycle of one ad request on behalf of a format-specific subclass. It first
 * picks which entry and adapter serve the request: a core network adapter, a direct loader or the
 * main adapter itself. Then it hands the load to a per-format queue on the main adapter. Results
 * come back through onAdLoaded, onAdFailed and setAd, and these update the shared loading, loaded,
 * loadTask and lastResult state. Failures can clear the chosen source and retry, schedule an
 * automatic reload, or reach the subclass through handleError. The usual order is loadAd, then
 * postLoad, then loadFormat, which runs selectLoader when needed and finally
 * AdLoadQueue.startLoad.
 */
package com.velvovik.internal.content

import android.content.Context
import android.util.Log
import com.velvovik.internal.ErrorText
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.main.MediationConfig
import com.velvovik.internal.mediation.InvalidAdapter
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.services.AdPreferences
import com.velvovik.internal.services.DebugConfig
import com.velvovik.internal.services.ErrorEvent
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.base.MainExecutor
import com.velvovik.sdk.base.TaskHandle
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference

/**
 * Handles ad loading.
 * Performs direct data loading from mediation SDKs where possible.
 */
internal abstract class AdLoader2(
    context: Context?,
    request: AdRequest2
) : BridgeListener, MainLoadCallback {

    /**
     * selectLoader, loadFormat and onAdFailed all rewrite this request's unit, adapter, loadState
     * and format, so it is live state rather than a fixed input.
     */
    val adRequest: AdRequest2 = request

    /**
     * Scales the reload delay in scheduleReload and stops further reloads once it passes 50; only
     * error codes 1 and 7 reset it to zero.
     */
    var reloadAttempts = 0
    /**
     * Holds the one pending delayed task, either a reload or a loaded callback; each new schedule
     * cancels the previous task first.
     */
    var loadTask: TaskHandle? = null
    /**
     * Automatic reloading is on only for ad view formats, and only when the debug test mode
     * setting is not 5.
     */
    var autoReload: Boolean = adRequest.format.isAdView()
            && AdsDebugConfig.settings.testMode != 5

    /**
     * Once set, loadFormat and scheduleLoad ignore further requests; this class never clears it.
     */
    var loaded = false
    var loading = false
    /**
     * Holds the mode passed to loadAd and is sent with failure events; a retry after a failed
     * source sets it to 3.
     */
    var loadCycle = 0
    /**
     * Starts true, so the first loadFormat attaches the context and runs selectLoader.
     */
    var waitingForInit = true

    /**
     * Set through setAd. onAdFailed destroys it when it is a MediationAd, except for error code 8,
     * and a final successful load clears it.
     */
    @JvmField
    var lastResult: BidResult? = null

    /**
     * Returns no entry by default, so the base class falls back to the main adapter when no
     * preferred source exists.
     */
    open fun findDirectLoader(config: MediationConfig): MediationEntry? = null

    override val logTag: String
        get() = adRequest.format.getLabel()

    /**
     * Selects appropriate ad loader (Direct to SDK, Core wrapper or main adapter).
     */
    open fun selectLoader(mainAdapter: MainAdAdapter) {
        adRequest.unitId = ""

        // While the main adapter is not initialized, the request is bound to the main adapter with
        // the empty placeholder entry. waitingForInit stays true, so a later loadFormat selects
        // again.
        waitingForInit = !mainAdapter.isInitialized
        if (waitingForInit) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.d("CAS.AI", logTag + ": Ads has not been initialized yet")
            }

            adRequest.unit = MainRegistry.emptyEntry
            adRequest.adapter = mainAdapter
            return
        }

        adRequest.unit = null
        adRequest.adapter = null

        // The loop exits only through its returns; each rejected source goes to markFailed before
        // the next pass asks firstEntryForFormat again.
        while (true) {
            val preferredSource = adRequest.format.run {
                mainAdapter.firstEntryForFormat(this)
            }

            if (preferredSource == null) {
                // Try to find a source that supports direct loading
                val entry = findDirectLoader(mainAdapter.mediationConfig)
                if (entry != null) {
                    adRequest.unit = entry
                    adRequest.adapter = entry.network.obtainAdapter(true)

                    if (AdsDebugConfig.settings.debugMode) {
                        Log.v("CAS.AI", logTag + ": Select direct " + entry.network.name + " loader")
                    }
                    return
                }

                adRequest.unit = MainRegistry.emptyEntry
                adRequest.adapter = mainAdapter
                return
            }

            val loader = preferredSource.network.obtainAdapter(true)
            // An adapter is accepted only if it is non-null and is not the InvalidAdapter
            // placeholder; otherwise a warning is logged and the source is marked failed.
            if (loader != null && loader != InvalidAdapter) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", logTag + ": Select core " + preferredSource.network.name + " loader")
                }
                MainRegistry.currentCasId = adRequest.casId
                adRequest.unit = preferredSource
                adRequest.adapter = loader
                loader.config.initState = 2
                return
            }
            Log.println(Log.WARN, "CAS.AI", logTag + ": Ads configuration requires integration of " + preferredSource.network.name + " adapter version " + preferredSource.network.version + ". Please contact your account manager for support.")
            mainAdapter.markFailed(adRequest.format, preferredSource)
        }
    }

    /**
     * Starts loading ad of the given format unless a load is already in progress.
     */
    open fun loadFormat(format: AdFormat) {
        // Repeated calls while a load is running or after a load succeeded are dropped without any
        // callback.
        if (loading || loaded) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Loading Ad in progress, please wait for the load response")
            }
            return
        }

        // This check comes before loading is set, so the empty-ID failure takes the normal
        // onAdFailed path.
        if (adRequest.casId.isEmpty()) {
            onAdFailed(adRequest, AdStatus(10, "The CAS ID cannot be empty. You can use `BuildConfig.APPLICATION_ID` to set CAS ID for your application or `CAS.TEST_ID` to test integration."))
            return
        }

        loadTask?.cancel()
        loadTask = null
        loading = true
        adRequest.format = format

        // The constructor context is used only while waiting for init: it is attached once and
        // then dropped. Without it, the load fails unless an application context is already known.
        if (waitingForInit) {
            // Late initialization of context
            context?.let {
                DebugConfig.contextHolder.attach(it)
                context = null
            } ?: run {
                if (DebugConfig.state.appContext == null) {
                    onAdFailed(adRequest, AdStatus(0, "Application context not found"))
                    return
                }
            }
        }

        val mainAdapter = MainRegistry.adapterFor(adRequest.casId)

        // Preferences are saved and a loader is chosen only on the first load or after a failure
        // cleared the unit.
        if (waitingForInit || adRequest.unit == null) {
            if (format.isAdView() && adRequest is MultiImageAdRequest) {
                val size = adRequest.adSize
                val type = adRequest.adType
                // Ad size bits combined with ad type bits
                var rqFlags = when {
                    size.isBanner() -> 8
                    size.isRectangle() -> if (type == 3) 48 else 32
                    else -> 0
                }
                rqFlags = rqFlags or when (type) {
                    0 -> 1
                    1 -> 2
                    2 -> 4
                    else -> 0
                }

                AdPreferences.saveFlags(DebugConfig.preferences(), rqFlags, adRequest.casId)
            } else {
                AdPreferences.saveFormat(DebugConfig.preferences(), format.getFlag(), adRequest.casId)
            }

            selectLoader(mainAdapter)
        }

        // All ad view formats share queue slot 0, while every other format uses its own index.
        val index = if (adRequest.format.isAdView()) {
            0
        } else {
            adRequest.format.index
        }

        // The queue is created lazily and stored on the main adapter, so later loaders using the
        // same slot reuse it.
        var loadQueue = mainAdapter.adLoadQueues[index]
        if (loadQueue == null) {
            loadQueue = AdLoadQueue()
            mainAdapter.adLoadQueues[index] = loadQueue
        }

        loadQueue.startLoad(this, mainAdapter)
    }

    open fun reportError(error: AdStatus?) = adRequest.reportFailure(error)

    /**
     * Calculates ms time to next load ad.
     */
    open fun getTimeUntilNextLoad(): Int = DebugConfig.remainingLoadTime()

    /**
     * ReloadTask holds this loader only through a weak reference, so a pending reload does not
     * keep it reachable.
     */
    fun scheduleLoad(delayMs: Int) {
        if (loaded) return
        if (AdsDebugConfig.settings.debugMode) {
            Log.d("CAS.AI", logTag + ": " + "Wait of automatic load ad after $delayMs ms")
        }
        loadTask?.cancel()
        loadTask = MainExecutor.postDelayed(delayMs, ReloadTask(WeakReference(this)))
    }

    /**
     * Starts loading ad with the given mode, or delays it while loading is not yet available.
     */
    open fun loadAd(context: Context?, mode: Int) {
        val timeUntilNextLoad = getTimeUntilNextLoad()
        loadCycle = mode

        // Loading is allowed once less than a minute remains. For example, 150000 ms schedules a
        // reload after 90000 ms, or without auto reload logs 90000 / 60000 = 1 minute and reports
        // status 11.
        if (timeUntilNextLoad > 60000) {
            if (autoReload) {
                scheduleLoad(timeUntilNextLoad - 60000)
            } else {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.d("CAS.AI", logTag + ": " + "Load ad will be available in " + ((timeUntilNextLoad - 60000) / 60000) + " minutes")
                }
                notifyError(AdStatus(11))
            }
            return
        }

        // A null argument keeps the previously stored context.
        context?.let { this.context = it }

        if (AdsDebugConfig.settings.debugMode) {
            Log.d("CAS.AI", logTag + ": " + "Load ad instance [Mode $mode]")
        }

        postLoad()
    }

    private var context: Context? = context

    fun notifyError(error: AdStatus) {
        // handleError runs on the main executor, and anything it throws is logged instead of
        // reaching the caller.
        MainExecutor.runOnMain {
            try {
                handleError(error)
            } catch (t: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": " + "On Ad Failed" + ErrorText.format(t, StringBuilder(": ")))
            }
        }
    }

    fun scheduleReload() {
        // The delay grows linearly. With the default of 6 seconds, the third attempt waits 6 *
        // 1000 * 3 = 18000 ms.
        if (reloadAttempts > 50 || loaded) return
        reloadAttempts++

        val loader = MainRegistry.findAdapter(adRequest.casId)
        val delaySec = loader?.config?.getIntParameter("reload_delay_sec", 6) ?: 6

        scheduleLoad(delaySec * 1000 * reloadAttempts)
    }

    fun postLoad() {
        // loadFormat runs through MainExecutor.execute rather than directly on the caller's stack.
        MainExecutor.execute { loadFormat(adRequest.format) }
    }

    /**
     * Clears loading and any pending task, then sends a failure event when createEvent returns
     * one. The error code then decides among three outcomes: retry with a different source,
     * schedule an automatic reload, or notify the subclass.
     */
    final override fun onAdFailed(request: AdRequest2, error: AdStatus) {
        Log.println(Log.WARN, "CAS.AI", logTag + ": " + "Failed: " + error)

        loading = false
        if (error.code != 8) {
            try {
                (lastResult as? MediationAd)?.destroy()
            } catch (t: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": " + "On Destroy ad" + ErrorText.format(t, StringBuilder(": ")))
            }
            lastResult = null
        }

        loadTask?.cancel()
        loadTask = null

        val mainAdapter = MainRegistry.adapterFor(request.casId)
        var errorFlags = 0

        mainAdapter.createEvent(1)?.let { event ->
            event.setFormat(adRequest.format)
            event.params.name("error_code")
            event.params.value(error.code)
            event.params.name("latency")
            event.params.value(adRequest.elapsedTime)
            event.setLoadMode(loadCycle)
            MainExecutor.submit(event)
        }

        when (error.code) {
            1, 7 -> {
                reloadAttempts = 0
            }
            // For codes 2 and 6 with a bound source, the binding is cleared and handleFailure
            // retries. The early return skips the reload and the error notification.
            2, 6 -> {
                val source = request.unit
                if (source != null) {
                    adRequest.unit = null
                    adRequest.adapter = null
                    adRequest.loadState = null
                    val format = adRequest.format
                    MainExecutor.execute { handleFailure(source, format, mainAdapter, error, this) }
                    return
                }
            }
            // Codes 8 and 9 set no flag and go straight to the reload and notification path.
            8, 9 -> {
            }
            10 -> {
                // Code 10 counts as a source failure only when the source's label contains Core.
                if (request.unit?.label?.contains("Core") == true) {
                    errorFlags = 4
                }
            }
            else -> {
                // A failure with a bid response gives flag 8, and a ContentLoadException gives
                // flag 16. This is how a content load that throws in onAdLoaded gets retried.
                if (request.bidResponse != null) {
                    errorFlags = 8
                } else if (error is ContentLoadException) {
                    errorFlags = 16
                }
            }
        }

        // A flagged failure sends an ErrorEvent, drops the source and reloads with loadCycle 3;
        // the subclass is not told about the error.
        if (errorFlags != 0) {
            val source = request.unit
            if (source != null) {
                // Report failed source and retry loading
                val report = ErrorEvent(errorFlags, request.casId, error, source.network.networkId, adRequest.format, source)
                MainExecutor.submit(report)

                adRequest.unit = null
                adRequest.adapter = null
                adRequest.loadState = null

                loadCycle = 3
                postLoad()
                return
            }
        }

        if (autoReload) {
            scheduleReload()
        }

        reportError(error)
        notifyError(error)
    }

    /**
     * Sources labelled Core are marked failed for the format. For other sources, the primary and
     * secondary of the format queue are notified, except for network id 32. Either way, loadFormat
     * runs again; loading was already cleared, so the call is not ignored.
     */
    private fun handleFailure(source: MediationEntry, format: AdFormat, mainAdapter: MainAdAdapter, error: AdStatus, loader: AdLoader2) {
        if (source.label.contains("Core")) {
            mainAdapter.markFailed(format, source)
        } else {
            mainAdapter.adaptersByFormat[format.index]?.let { queue ->
                val code = source.network.networkId
                if (code != 32) {
                    queue.notifyFailure(queue.primary, code, error)
                    queue.notifyFailure(queue.secondary, code, error)
                }
            }
        }

        loader.loadCycle = 3
        loader.loadFormat(format)
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        loadTask?.cancel()

        // A BiddableAd is only a winning bid. Its content loads through a native copy of the
        // request whose callback is this loader, so the real ad arrives through another onAdLoaded
        // call.
        if (ad is BiddableAd) {
            // Initiate actual content loading from the relevant SDK
            if (AdsDebugConfig.settings.debugMode) {
                val formatTitle = if (ad.sourceId == 32) ad.sourceName
                else AdFormatNames.getName(ad.sourceId)
                Log.v("CAS.AI", "${logTag} > $formatTitle: Loaded bid, init load ad content")
            }

            request.bindAd(adRequest)
            val contentRequest = request.createNativeCopy().also { it.setCallback(this) }
            try {
                ad.loadBid(contentRequest, 0.0, 33)
            } catch (e: Throwable) {
                onAdFailed(contentRequest, ContentLoadException("Load ad content", e))
            }
            return
        }

        // The final ad is not delivered at once: LoadedTask fires after getTimeUntilNextLoad ms,
        // and that task can be cancelled through loadTask.
        lastResult = null
        loaded = true
        loading = false

        reportError(null)

        val timeUntilNextLoad = getTimeUntilNextLoad()
        if (timeUntilNextLoad > 0 && AdsDebugConfig.settings.debugMode) {
            Log.d("CAS.AI", logTag + ": Wait of loaded callback after " + timeUntilNextLoad + " ms")
        }

        loadTask = MainExecutor.postDelayed(
            timeUntilNextLoad,
            LoadedTask(WeakReference(this), ad)
        )
    }

    final override fun setAd(request: AdRequest2, bidResult: BidResult?) {
        lastResult = bidResult
    }

    final override val waitsMainInit: Boolean
        get() = waitingForInit

    /**
     * The subclass hook runs before selectLoader, so settings it reads from the adapter are
     * already in place when the loader is chosen.
     */
    final override fun setMainAdapter(adapter: MainAdAdapter) {
        onAdapterAttached(adapter)
        selectLoader(adapter)
    }

    /** The main adapter of the CAS ID is known; subclasses read its settings here. */
    open fun onAdapterAttached(mainAdapter: MainAdAdapter) {
    }

    open fun setLoadingState(value: Boolean) {
        loading = value
    }

    abstract fun onAdReady(ad: MediationAd)

    abstract fun handleError(error: AdStatus)
}
