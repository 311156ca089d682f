/*
 * Runs one mediated ad request: it resolves an adapter, finds a unit id, initializes the adapter,
 * and then either loads an ad or collects bidding signals. A load starts at load(), which stores
 * the listener and calls initAdapter; adapter init success comes back through onSuccess to
 * startLoad and loadAd. loadAd picks the main or a background thread, where loadSourceAd,
 * loadAdapter and loadAdapterAd dispatch on the format and start the returned work. Loaded ads
 * come back through onAdLoaded, which fills in ids, extras and price before handing the ad to the
 * listener. All failures meet in onError, which prefers a pending signal callback, then the load
 * listener, and falls back to reportFailure when neither is left; both callbacks are held through
 * weak references.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.adapters.exchange.api.exceptions.ExchangeApiException
import com.velvovik.internal.ErrorText
import com.velvovik.internal.WeakAdapterHolder
import com.velvovik.internal.content.banner.BannerAdRequest2
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.http.NoticeTask
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.mediation.InvalidAdapter
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.CasServices
import com.velvovik.mediation.MediationLoadInfo
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.api.RequestHandle
import com.velvovik.mediation.api.SignalCallback
import com.velvovik.mediation.api.InitCallback
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.AdSourceRequest
import com.velvovik.mediation.core.BackgroundLoadWork
import com.velvovik.mediation.core.FormatRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.mediation.core.SignalsCallback
import com.velvovik.mediation.core.UiLoadWork
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference
import okhttp3.Request
import org.json.JSONException

abstract class AdRequest2(format: AdFormat, casId: String) : CasAdContent(casId), MediationRequest,
    RequestHandle, SignalsCallback, AdSourceRequest, FormatRequest, InitCallback {
    /**
     * Mutable: findSourceParameter switches it to NATIVE when a combined format key matches, and
     * bindAd copies it from another request.
     */
    final override var format: AdFormat = format
    @JvmField
    val callbackRef = WeakAdapterHolder(null)
    @JvmField
    val signalCallbackRef = WeakAdapterHolder(null)

    /**
     * Empty until initAdapter fills it from casId or from a found parameter; prepareAd copies it
     * into ads that have none.
     */
    final override var unitId: String = ""
    /**
     * Set by selectAdapter or cached by resolveAdapter; once set, resolveAdapter returns it
     * without asking the unit again.
     */
    var adapter: MediationAdapter? = null
    @JvmField
    var loadState: Any? = null

    /**
     * onAdLoaded copies this into the cpm of a non-bid ad that reports a cpm of 0.
     */
    final override var bidPrice: Double = 0.0
    /**
     * onAdLoaded uses null versus non-null to pick a revenue precision of 2 or 1.
     */
    final override var bidResponse: String? = null

    fun setSignalCallback(callback: SignalCallback?) {
        // Passing null clears the pending signal callback; it is held weakly, like the load
        // listener.
        signalCallbackRef.reference = if (callback != null) WeakReference(callback) else null
    }

    /**
     * Gives the ad this request's unit id if it has none. A sourceId of 33 is replaced by the
     * unit's network id, or by the adapter's network id when there is no unit; network 32 also
     * copies the custom name. Example: sourceId 33 and unit network 5 give sourceId 5, with
     * sourceName untouched.
     */
    fun prepareAd(ad: MediationAd) {
        if (ad.unitId.isEmpty()) {
            ad.unitId = unitId
        }
        if (ad.sourceId == 33) {
            unit?.let { source ->
                ad.sourceId = source.network.networkId
                if (source.network.networkId == 32) {
                    ad.sourceName = source.network.getCustomName()
                }
            } ?: run {
                val bannerAdapter = adapter
                if (bannerAdapter != null) {
                    ad.sourceId = bannerAdapter.config.networkId
                }
            }
        }
    }

    final override fun asNativeRequest(): MediationNativeAdRequest {
        // The unchecked cast throws ClassCastException unless the concrete subclass implements
        // MediationNativeAdRequest; asBannerRequest and asScreenRequest behave the same way.
        return this as MediationNativeAdRequest
    }

    final override fun onAdLoaded(ad: MediationAd) {
        // Entry point for adapters: null makes the ad be reported against this request itself.
        onAdLoaded(null, ad)
    }

    fun onAdLoaded(request: MediationRequest?, ad: MediationAd) {
        // Cancels the timeout first, so it cannot raise an onError after the ad has arrived.
        cancelTimeout()
        prepareAd(ad)

        // No listener means the request already completed or the listener was collected, so the ad
        // is destroyed here instead of being left alive; a throwing destroy is only logged.
        val callback = getCallback() ?: run {
            val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + " > " + format + ": Ad loaded after request completed. Ad destroying cause request callback not set."
            )
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    logTag + ": On Destroy" + ErrorText.format(e, StringBuilder(": "))
                )
            }
            return
        }
        // A creative id from the cas_bid_crid parameter is used only when the ad has none.
        val profileCreativeType = getParameter("cas_bid_crid") as? String
        if (profileCreativeType != null && ad.creativeId == null) {
            ad.creativeId = profileCreativeType
        }
        // parameters is read under parametersLock, the same lock that createNativeCopy and
        // initAdapter take.
        synchronized(parametersLock) {
            val extraParameters = parameters
            // An ad that already has extras gets every request parameter written into them.
            if (extraParameters != null && extraParameters.isNotEmpty()) {
                ad.extras?.let { mutableParameters ->
                    for ((key, value) in extraParameters) {
                        mutableParameters.setParameter(key, value)
                    }
                }
            }
            val source = unit
            // New AdUnitExtras are built only for a non-bid ad without extras while a unit is set;
            // parameters are copied into a new HashMap, or passed as null when empty.
            if (source != null && ad.extras == null && ad !is BiddableAd) {
                val extraParameters = parameters
                val parameters = if (extraParameters == null || extraParameters.isEmpty()) {
                    null
                } else HashMap(extraParameters)

                // If the ad came from the unit's own network, the unit's label and network are
                // used; otherwise the label is Lost and the network is looked up from the ad's
                // sourceId.
                if (source.network.networkId == ad.sourceId) {
                    ad.extras = AdUnitExtras(
                        parameters,
                        source.label,
                        "cas",
                        source.network
                    )
                } else {
                    ad.extras = AdUnitExtras(
                        parameters,
                        "Lost",
                        "cas",
                        NetworkSource.forNetwork(ad.sourceId)
                    )
                }
            }
        }
        // A non-bid ad with no cpm takes bidPrice. Example: cpm 0.0, precision 3, bidPrice 1.25
        // and bidResponse null give cpm 1.25 and precision 2. A precision of 0 leaves the cpm at
        // 0.
        if (ad.cpm == 0.0 && ad.revenuePrecision != 0 && ad !is BiddableAd) {
            ad.cpm = bidPrice
            ad.revenuePrecision = if (bidResponse == null) 2 else 1
        }

        if (AdsDebugConfig.settings.debugMode) {
            val format = if (ad.sourceId == 32)
                ad.sourceName else AdFormatNames.getName(ad.sourceId)

            val type = if (ad is BiddableAd) "Bid " else "Content loaded "
            val revenue = "$" + CasServices.priceFormat.format(ad.cpm)
            Log.println(
                Log.DEBUG, "CAS.AI",
                logTag + " > " + format + ": " + type + revenue + " [" + elapsedTime + " ms]"
            )
        }
        // The listener is cleared before the call, so a second onAdLoaded for this request finds
        // no callback and destroys its ad.
        setCallback(null)
        // The request passed in is reported as the source; null falls back to this request.
        callback.onAdLoaded(request as AdRequest2? ?: this, ad)
    }

    /**
     * Used when no listener is left: it hands the outcome to the main adapter's load queue for
     * this format, and does nothing if no main adapter is registered for casId.
     */
    fun reportFailure(error: AdStatus?) {
        val mainAdapter = MainRegistry.findAdapter(casId)
        if (mainAdapter != null) {
            // All ad-view formats share load queue 0. Other formats use their own index, and the
            // queue is created on first use.
            val index = if (format.isAdView()) 0 else format.index
            val contentProvider = mainAdapter.adLoadQueues[index] ?: AdLoadQueue().also {
                mainAdapter.adLoadQueues[index] = it
            }
            contentProvider.onRequestCompleted(this, error)
        }
    }

    /**
     * The default accepts every request; subclasses can override it to refuse some.
     */
    open fun canLoad(adRequest: AdRequest2): Boolean {
        return true
    }

    /**
     * Looks up a unit id under several key shapes and stores the first hit in unitId. For a
     * non-native format it first tries F_N_key, where F and N are the param keys of this format
     * and NATIVE. Ad-view formats with key id also try F_Nid.
     */
    fun findSourceParameter(sourceConfig: AdapterInitializer, key: String): Boolean {
        var keyValue: Any?
        if (format != AdFormat.NATIVE) {
            val nativeFormat = AdFormat.NATIVE
            val formats = format.getParamKey() + '_' + nativeFormat.getParamKey()
            keyValue = getParameter("${formats}_$key")

            if (keyValue == null && format.isAdView() && key == "id") {
                keyValue = getParameter("$formats$key")
            }
            if (keyValue != null) {
                // A hit on a combined key switches this request to NATIVE, which changes the later
                // dispatch in loadAdapterAd and the flag checks in loadAd.
                format = nativeFormat
            }
        } else keyValue = null

        // Falls back to F_key, with mrec appended when the MREC needs its own id. That requires
        // sharedMrec to be off, the format to be MEDIUM_RECTANGLE, and uniq_mrec to be 1, which
        // defaults to 1 for the listed network ids. Example: network 5, key id and no uniq_mrec
        // give F_idmrec.
        if (keyValue == null) {
            val isSendMREC = !MainRegistry.sharedMrec &&
                    format == AdFormat.MEDIUM_RECTANGLE &&
                    sourceConfig.getIntParameter(
                        "uniq_mrec", when (sourceConfig.networkId) {
                            5, 1, 11, 14, 16, 24, 27, 29, 19, 20 -> 1
                            else -> 0
                        }
                    ) == 1

            val format = format.getParamKey()
            val mRECKey = if (isSendMREC) "mrec" else ""
            keyValue = getParameter("${format}_$key$mRECKey")
        }
        // Any non-null value is accepted and stringified; on false, unitId is left unchanged.
        if (keyValue != null) {
            unitId = keyValue.toString()
            return true
        }
        return false
    }

    final override fun startLoad() {
        // Continues a load with the stored listener; if the listener is gone, the failure goes to
        // the load queue instead.
        getCallback()?.let { callback ->
            loadAd(callback)
        } ?: run {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": Callback lost due loading process"
            )
            reportFailure(null)
        }
    }

    /** The adapter finished initializing, so the load goes on. */
    final override fun onSuccess() {
        startLoad()
    }

    final override fun onFailure(error: AdStatus) {
        // An adapter init failure takes the same path as a load failure.
        onError(error)
    }

    /** A load an adapter or the request's timeout reports failed ends as any failure does. */
    final override fun onLoadFailed(error: AdStatus) {
        onError(error)
    }

    final override fun onError(error: AdStatus) {
        // Signal collection takes priority: when a signal callback is set, it alone gets the
        // failure, at most once, because it is cleared before the call; the load listener is not
        // told.
        val responseCallback = (signalCallbackRef.reference?.get() as SignalCallback?)
        if (responseCallback != null) {
            super.onLoadFailed(error)
            setSignalCallback(null)
            try {
                responseCallback.onSignalFailed(error)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    logTag + ": Signal failure" + ErrorText.format(e, StringBuilder(": "))
                )
            }
            return
        }
        super.onLoadFailed(error)
        // Error code 8 keeps the listener attached, so a later onAdLoaded or onError can still
        // reach it; every other code detaches it first.
        getCallback()?.let { callback ->
            if (error.code != 8) {
                setCallback(null)
            }

            val lossUrl = getParameter("cas_loss_url")
            if (lossUrl != null) {
                val lossUrlString = lossUrl.toString()
                // The loss notice is sent only when the URL no longer contains the literal
                // ${AUCTION_LOSS} token.
                if (!lossUrlString.contains("\${AUCTION_LOSS}")) {
                    if (AdsDebugConfig.settings.debugMode) {
                        Log.println(
                            Log.VERBOSE, "CAS.AI",
                            logTag + ": Loss notice on load content failed"
                        )
                    }
                    val builder = Request.Builder().url(lossUrlString)
                    NoticeTask(builder.build(), this, 0).run()
                }
            }

            try {
                val currentSource = unit
                // For code 10 from a unit outside network 33 whose label doesn't start with Core,
                // the network name is put in front of the message. Example: network name X and
                // message Timeout give X: Timeout.
                if (currentSource != null && error.code == 10 && currentSource.network.networkId != 33 &&
                    !currentSource.label.startsWith("Core")
                ) {
                    val errorText = currentSource.network.name
                    callback.onAdFailed(this,
                        AdStatus(error.code, "$errorText: ${error.message}"))
                } else callback.onAdFailed(this, error)
            } catch (e: Throwable) {
                // Exceptions thrown by the listener are logged, so they do not reach the adapter
                // that reported the error.
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": Load failure" + ErrorText.format(e, StringBuilder(": "))
                )
            }
        } ?: run {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": Ad load failure after request completed"
            )
            // With no listener left, the failure goes to the format's load queue.
            reportFailure(null)
        }
    }

    final override fun asBannerRequest(): MediationBannerAdRequest {
        return this as MediationBannerAdRequest
    }

    final override fun reload() {
        // Repeats whichever operation is pending: signal collection if a signal callback is still
        // set, otherwise a load.
        val responseCallback = (signalCallbackRef.reference?.get() as SignalCallback?)
        if (responseCallback != null) {
            loadWithSignals(responseCallback)
        } else startLoad()
    }

    final override val logTag: String
        get() = getCallback()?.logTag ?: (format.getLabel() + " > " + (adapter?.logTag
            ?: "(Adapter not set)"))

    /**
     * ID 33 selects the main adapter for casId, with the registry's empty entry as the unit. Any
     * other id replaces the unit and adapter only when the current adapter's network differs, so
     * selecting the same id again keeps the existing adapter.
     */
    final override fun selectAdapter(formatID: Int) {
        if (formatID == 33) {
            unit = MainRegistry.emptyEntry
            adapter = MainRegistry.findAdapter(casId)
        } else if (adapter?.config?.networkId != formatID) {
            unit = null
            adapter = NetworkSource.forNetwork(formatID).obtainAdapter(true)
        }
    }

    final override fun getParameter(key: String): Any? {
        // Unit parameters shadow the request's own; a null from the unit falls through to the
        // parent lookup.
        unit?.getParameter(key)?.let { return it }
        return super.getParameter(key)
    }

    fun loadWithSignals(callback: SignalCallback) {
        // Stores the signal callback before resolving the adapter, so a resolve failure reaches it
        // through onError.
        setSignalCallback(callback)
        val adapter = resolveAdapter() ?: return
        val runnable = Runnable { collectSignals(this, adapter, callback) }
        val config = adapter.config
        // in_ui_signals picks the thread; it defaults to 1 (main thread) for network 10 and to 0
        // otherwise.
        if (config.getIntParameter("in_ui_signals", if (config.networkId == 10) 1 else 0) == 1) {
            MainExecutor.runOnMain(runnable)
            return
        }
        MainExecutor.runInBackground(runnable)
    }

    fun loadAd(callback: BridgeListener) {
        // Stores the listener first, so every error below reaches it.
        setCallback(callback)
        val adapter = adapter
        if (adapter == null) {
            onError(ContentLoadException("Not set required info to load ad", Error()))
            return
        }
        // A main adapter load whose listener waits for main init restarts from initAdapter on a
        // background thread, after the adapter is handed to the listener.
        if (adapter is MainAdAdapter && callback is MainLoadCallback && callback.waitsMainInit) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    callback.logTag + ": Restart load process after Main adapter initialized"
                )
            }
            MainExecutor.runInBackground(Runnable { restartAfterInit(callback, adapter, this) })
            return
        }
        val runnable = Runnable { loadSourceAd(this) }
        val config = adapter.config
        // in_ui_load is a bit mask of format flags, and the load runs on the main thread only when
        // every bit of this format's flag is set. By default network 0 sets it for all formats but
        // NATIVE, networks 2 and 26 for non-ad-view formats, network 10 for all formats, and
        // others never. Example: network 10 with no parameter runs on the main thread.
        val defaultUiFlags = when (config.networkId) {
            0 -> if (format != AdFormat.NATIVE) format.getFlag() else 0
            2, 26 -> if (!format.isAdView()) format.getFlag() else 0
            10 -> format.getFlag()
            else -> 0
        }
        val inUiLoad = config.getIntParameter("in_ui_load", defaultUiFlags)
        val formatFlag = format.getFlag()
        if ((inUiLoad and formatFlag) == formatFlag) {
            MainExecutor.runOnMain(runnable)
            return
        }
        MainExecutor.runInBackground(runnable)
    }

    /**
     * Callers just return on null, because failures are already reported here: InvalidAdapter
     * gives AdStatus 7, and a missing unit or network adapter gives a ContentLoadException. A
     * successful result is cached in adapter.
     */
    fun resolveAdapter(): MediationAdapter? {
        if (adapter != null) return adapter
        val localSource = unit
        val mutableAdapter = localSource?.network?.obtainAdapter(true)
        if (mutableAdapter == null) {
            onError(ContentLoadException("Not set required info to load ad", Error()))
            return null
        } else if (mutableAdapter === InvalidAdapter) {
            onError(AdStatus(7))
            return null
        }
        adapter = mutableAdapter
        return mutableAdapter
    }

    final override fun onSuccess(signalsData: String) {
        // Cancels the timeout first. The callback is cleared before it is used, so it receives at
        // most one result; with no callback the signals are dropped after a warning.
        cancelTimeout()

        val responseCallback = (signalCallbackRef.reference?.get() as SignalCallback?)
        if (responseCallback != null) {
            setSignalCallback(null)
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    logTag + ": " + "Signals [" + elapsedTime + " ms]: " +
                            signalsData.replace('\n', ' ')
                )
            }
            try {
                responseCallback.onSignalCollected(signalsData)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    logTag + ": Signal success" + ErrorText.format(e, StringBuilder(": "))
                )
            }
        } else {
            Log.println(
                Log.WARN, "CAS.AI",
                logTag + ": Collect signals success but callback is not set"
            )
        }
    }

    /**
     * Builds a banner request for ad-view formats and a screen request otherwise, then copies the
     * format through bindAd, the unit, adapter, bid data and parameters. Listeners and loadState
     * are not copied, so the copy reports nowhere until load() is called on it.
     */
    fun createNativeCopy(): AdRequest2 {
        val copy = if (format.isAdView()) BannerAdRequest2(format, casId) else ScreenAdRequest(format, casId)
        copy.bindAd(this)
        copy.unitId = unitId
        copy.unit = unit
        copy.adapter = adapter
        copy.bidResponse = bidResponse
        copy.bidPrice = bidPrice
        synchronized(parametersLock) {
            copy.parameters = parameters
        }
        return copy
    }

    fun getCallback(): BridgeListener? {
        // Returns null both when no listener was set and when the weak reference was cleared.
        return (callbackRef.reference?.get() as BridgeListener?)
    }

    final override fun asScreenRequest(): MediationScreenAdRequest {
        return this as MediationScreenAdRequest
    }

    /**
     * Resolves the adapter and fills unitId unless it is already set or the adapter is the main
     * adapter. Networks 2, 7, 13, 26, 31 and 33 use casId. Others try a network key (0 AdUnit,
     * 1/4/10 PlacementID, 5 zoneID) and then id. Example: for network 5 with neither found,
     * AdStatus 10 names zoneID.
     */
    fun initAdapter() {
        val mediationAdapter = resolveAdapter() ?: return
        if (unitId.isEmpty() && mediationAdapter !is MainAdAdapter) {
            val id = mediationAdapter.config
            val networkId = id.networkId
            val idKey: String? = when (networkId) {
                2, 7, 13, 26, 31, 33 -> null
                else -> "id"
            }
            if (idKey == null) {
                unitId = casId
            } else {
                val key: String? = when (networkId) {
                    0 -> "AdUnit"
                    1, 4, 10 -> "PlacementID"
                    5 -> "zoneID"
                    else -> null
                }
                if ((key == null || !findSourceParameter(id, key)) &&
                    !findSourceParameter(id, idKey)
                ) {
                    onError(
                        AdStatus(
                            10,
                            "Required " + format.getLabel() + " Unit Id not set for key '" + (key ?: idKey) + "'"
                        )
                    )
                    return
                }
            }
        }

        try {
            // This request is the InitCallback, so onSuccess or onFailure continues the flow.
            // Non-null init work gets this unit if it has none, plus every request parameter,
            // before restartInit; with null, this method starts nothing itself.
            val newAdapterWork = mediationAdapter.config.requestInit(casId, this)
            if (newAdapterWork != null) {
                if (mediationAdapter.config.unit == null) {
                    mediationAdapter.config.unit = unit
                }
                synchronized(parametersLock) {
                    parameters?.let { mutableParametes ->
                        for ((key, value) in mutableParametes) {
                            newAdapterWork.setParameter(key, value)
                        }
                    }
                }
                newAdapterWork.restartInit()
                return
            }
        } catch (e: Throwable) {
            // Any throwable during init becomes a load failure.
            onError(ContentLoadException("Initialize adapter exception", e))
        }
    }

    fun onFormatNotImplemented() {
        // Code 10 detaches the listener in onError, like any code other than 8.
        onError(AdStatus(10, "Format not implemented"))
    }

    final override fun load(callback: BridgeListener) {
        // Entry point of a load: the listener is stored before init, so init failures reach it.
        setCallback(callback)
        initAdapter()
    }

    @Throws(ExchangeApiException::class, JSONException::class)
    open fun loadAdapterAd(adapterWork: MediationAdapter): AdLoadWork? {
        // Indexes 0, 5 and 6 load as banners, 1 to 4 as interstitial, rewarded, app-open and
        // native, and any other index fails and returns null. Each cast throws unless the subclass
        // implements that request type.
        return when (format.index) {
            0 -> adapterWork.loadAd(this as MediationBannerAdRequest)
            1 -> adapterWork.loadAd(this as MediationInterstitialAdRequest)
            2 -> adapterWork.loadAd(this as MediationRewardedAdRequest)
            3 -> adapterWork.loadAd(this as MediationAppOpenAdRequest)
            4 -> adapterWork.loadAd(this as MediationNativeAdRequest)
            5, 6 -> adapterWork.loadAd(this as MediationBannerAdRequest)
            else -> {
                onFormatNotImplemented()
                null
            }
        }
    }

    fun loadAdapter(loadInfo: MediationLoadInfo?) {
        // Runs on the thread that loadAd chose, and checks the listener before any adapter work.
        if (getCallback() == null) {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": Callback lost due loading process"
            )
            reportFailure(null)
        } else {
            val adapter = resolveAdapter() ?: return
            if (AdsDebugConfig.settings.debugMode) {
                val rev = "$" + CasServices.priceFormat.format(bidPrice)
                val mode = if (MainExecutor.isMainThread()) "UI" else "BG"
                // The debug line shows at most the first 40 characters of the bid response, with
                // newlines removed.
                val price = bidResponse?.let { it.take(40).replace("\n", "") + "..." } ?: ""
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    logTag + ": Load Ad [$unitId; $rev; $mode; $price]"
                )
            }
            loadStartTime = System.currentTimeMillis()

            // After any failure here the method returns, so onLoadStarted is not called.
            // ActivityNotFoundException maps to AdStatus(0) and other throwables are wrapped.
            val localFormatSuccess: AdLoadWork? = try {
                loadAdapterAd(adapter)
            } catch (e: ActivityNotFoundException) {
                onError(AdStatus(0, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                onError(
                    ContentLoadException(
                        "Adapter loader exception",
                        e
                    )
                )
                return
            }
            // Replaced on every attempt, even with null.
            loadWork = localFormatSuccess
            val loadCallback = getCallback()
            // The listener is read again because an error during loadAdapterAd may have cleared
            // it. For example, an unknown format index reports code 10, so onLoadStarted is
            // skipped.
            if (loadCallback != null) {
                loadCallback.onLoadStarted(this, localFormatSuccess)
            }
            if (localFormatSuccess != null) {
                // Work that is itself a MediationAd gets its ids filled in before it starts.
                if (localFormatSuccess is MediationAd) {
                    prepareAd(localFormatSuccess)
                }
                // Background work starts on the current thread, and UI work is posted to the main
                // thread; work that is both does both.
                if (localFormatSuccess is BackgroundLoadWork) {
                    try {
                        localFormatSuccess.start(this)
                    } catch (e: ActivityNotFoundException) {
                        onError(AdStatus(0, "Required context (Activity) not found"))
                        return
                    } catch (t: Throwable) {
                        onError(
                            ContentLoadException(
                                "Loader Work exception",
                                t
                            )
                        )
                        return
                    }
                }
                if (localFormatSuccess is UiLoadWork) {
                    MainExecutor.runOnMain(Runnable {
                        runLoaderUi(localFormatSuccess, this@AdRequest2)
                    })
                }
            }
        }
    }

    /** The work of the last load, held here while it runs: the work's units hold it only weakly. */
    private var loadWork: AdLoadWork? = null

    fun setCallback(callback: BridgeListener?) {
        callbackRef.reference = if (callback != null) WeakReference(callback) else null
    }

    /**
     * Takes over the format of the request this one is bound to.
     */
    open fun bindAd(request: AdRequest2) {
        format = request.format
    }

    companion object {
        /**
         * Hands the main adapter to the listener, then runs initAdapter again. The casts hold
         * because loadAd checks both types before posting this.
         */
        @JvmStatic
        fun restartAfterInit(
            callback: BridgeListener,
            adapter: MediationAdapter,
            request: AdRequest2
        ) {
            (callback as MainLoadCallback).setMainAdapter(adapter as MainAdAdapter)
            request.setCallback(callback)
            request.initAdapter()
        }

        @JvmStatic
        fun runLoaderUi(work: AdLoadWork, request: AdRequest2) {
            try {
                (work as UiLoadWork).startOnUi(request)
            } catch (e: ActivityNotFoundException) {
                request.onError(AdStatus(0, "Required context (Activity) not found"))
            } catch (t: Throwable) {
                request.onError(ContentLoadException("Loader UI exception", t))
            }
        }

        @JvmStatic
        fun loadSourceAd(request: AdRequest2) {
            try {
                request.loadAdapter(null)
            } catch (t: Throwable) {
                request.onError(ContentLoadException("Load source ad failed", t))
            }
        }

        @JvmStatic
        fun collectSignals(
            request: AdRequest2,
            adapterWork: MediationAdapter,
            signalCallback: SignalCallback
        ) {
            // Stores the callback again before collecting, so an error raised by the adapter finds
            // it in onError.
            request.setSignalCallback(signalCallback)
            request.loadStartTime = System.currentTimeMillis()

            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    request.logTag + ": " + "Collect signals [${request.unitId}; " +
                            "${if (MainExecutor.isMainThread()) "UI" else "BG"}]" + ""
                )
            }

            try {
                adapterWork.collectSignals(request)
                // A callback still set means the adapter did not answer synchronously; only then
                // is the old timeout cancelled and the request posted to run after 3000 ms.
                if ((request.signalCallbackRef.reference?.get() as SignalCallback?) != null) {
                    request.cancelTimeout()
                    MainExecutor.postDelayed(3000, request)
                }
            } catch (e: ActivityNotFoundException) {
                request.onError(AdStatus(0, "Required context (Activity) not found"))
            } catch (t: Throwable) {
                request.onError(ContentLoadException("Collect signals exception", t))
            }
        }
    }
}
