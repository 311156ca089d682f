/*
 * Links one MAX ad unit to a core loader and holds the loader's result between MAX calls.
 * validateLoad runs first and rejects a load when an ad is already applied, an earlier error is
 * stored, the network name differs or the floor can't be parsed. load then starts a single core
 * request, or replays the ad already loaded. Results return through onAdLoaded and onAdFailed,
 * which check the floor, load the content of a bid, and hand the ad to the waiting
 * CASBridgeMediationAdapter. applyLoadedAd runs when MAX settles the auction and decides whether
 * the held ad is returned, told it lost, destroyed or kept.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.adapters.applovin.toMaxAdapterError
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max

class CoreAdapterBridge(private val netName: String) : BridgeListener {

    /**
     * The adapter waiting for this load's result. It is cleared once a result or error is
     * delivered, so callbacks that arrive later reach no listener.
     */
    private var bridge: CASBridgeMediationAdapter? = null
    /**
     * Non-null while a core request is running or its ad is held. load reuses it instead of
     * starting another request.
     */
    private var request: AdRequest2? = null
    private var coreListener: BidResult? = null
    private var loadedAd: MediationAd? = null
    /**
     * Set only in onAdFailed and never reset in this class. After one failure, every later
     * validateLoad on this instance returns the same error.
     */
    private var lastError: MaxAdapterError? = null
    /**
     * Alternates for each kept non-bid ad: the first loss keeps the ad for a later request, and
     * the next loss destroys it.
     */
    private var destroyOnLoss = false
    private val lock = ReentrantLock()

    /**
     * Retries with commas read as decimal points, so "1,5" parses to 1.5. Text that still fails to
     * parse gives null.
     */
    private fun String.parsePrice() = try {
        toDouble()
    } catch (e: Throwable) {
        try {
            replace(',', '.').toDouble()
        } catch (e: Throwable) {
            null
        }
    }

    fun validateLoad(
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters
    ): MaxAdapterError? {
        // The checks run in order and the first failure decides the error: an ad already applied,
        // a stored error, a different network name, then the floor. Parsing also stores the floor
        // on the passed bridge, and onAdLoaded later compares against it.
        lock.withLock {
            val currentBridge = this.bridge
            if (currentBridge != null && currentBridge.activeAd != null) {
                if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode())
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "${logTag}: (D) Skip load with ad already applied in bridge"
                    )
                return MaxAdapterError.INTERNAL_ERROR
            }

            val loadedError = lastError
            if (loadedError != null) return loadedError

            val networkName = AdapterHelper.getNetworkName(params)
            if (netName != networkName) {
                if (MediationManager.isDebug())
                    Log.println(
                        Log.WARN, "CAS.AI",
                        "$logTag: (D) Load skipped for different network: $networkName current $netName"
                    )
                return MaxAdapterError.NO_FILL
            }

            // The third-party placement id carries the floor price, so "0.8" sets a floor of 0.8.
            val placementId = params.getThirdPartyAdPlacementId()
            bridge.floor = placementId.parsePrice()
            if (bridge.floor == null) {
                if (MediationManager.isDebug())
                    Log.println(Log.WARN, "CAS.AI", "$logTag: (D) Skip load with invalid floor")
                return MaxAdapterError.INVALID_CONFIGURATION
            }
            return null
        }
    }

    fun load(
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters,
        casFormat: AdFormat,
        maxFormat: MaxAdFormat
    ) {
        // Uses explicit lock and unlock rather than withLock, so the lock can be released before
        // calling onAdLoaded or the loader.
        lock.lock()
        this.bridge = bridge
        val currentRequest = this.request
        // A request already exists. If its ad has loaded, it is replayed to this bridge at once;
        // otherwise this bridge waits for the running request.
        if (currentRequest != null) {
            val loadedAd = this.loadedAd
            lock.unlock()
            if (loadedAd != null) {
                onAdLoaded(currentRequest, loadedAd)
            }
            return
        }
        val loader = MediationManager.createLoader(casFormat)
        this.request = loader
        lock.unlock()
        bridge.wrapper?.logLoadRequest(params)
        InternalSettings.applyMediationSettings()
        loader.selectAdapter(33)

        val extras = params.getCustomParameters()
        // Any value other than 1, which is the default when the key is absent, limits the core to
        // bids only.
        if (extras.getInt("with_waterfall", 1) != 1) {
            loader.setParameter("cas_mediation_bid_only", true)
        }

        if (casFormat.isAdView()) {
            // Banner
            AdapterHelper.applyBannerSize(loader, params, maxFormat, bridge.context)
        } else if (casFormat == AdFormat.NATIVE) {
            AdapterHelper.applyNativeExtras(loader, params)
        }

        // Results come back through onAdLoaded or onLoadFailed on this instance.
        loader.loadAd(this)
    }

    override val logTag: String
        get() = bridge?.wrapper?.logTag ?: "Unbind"

    /**
     * Clearing request lets a fresh load start later, but the stored lastError makes validateLoad
     * reject it with the same error.
     */
    override fun onAdFailed(request: AdRequest2, error: AdStatus) {
        val applovinError = error.toMaxAdapterError()
        // The fields below are reset while holding the lock.
        lock.lock()
        lastError = applovinError
        this.request = null
        coreListener = null
        val listener = bridge
        bridge = null
        lock.unlock()
        listener?.onLoadError(applovinError)
    }

    override fun setAd(request: AdRequest2, listener: BidResult?) {
        coreListener = listener
    }

    /**
     * Reached from the core loader and from load when a held ad is replayed. The ad is stored as
     * loadedAd before anything else, so it survives when no bridge is waiting. A missing floor or
     * wrapper reports INVALID_CONFIGURATION, and a cpm below the floor reports NO_FILL; for
     * example, cpm 0.5 against floor 0.8. In both cases loadedAd stays set.
     */
    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        lock.lock()
        coreListener = null
        this.loadedAd = ad
        val waitedBridge = bridge
        if (waitedBridge == null) {
            lock.unlock()
            if (MediationManager.isDebug())
                Log.println(Log.WARN, "CAS.AI", "$logTag: (D) Ad loaded but bridge is null")
            return
        }
        val floor = waitedBridge.floor
        val wrapper = waitedBridge.wrapper
        if (floor == null || wrapper == null) {
            lock.unlock()
            waitedBridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
            bridge = null
            return
        }
        if (ad.cpm < floor) {
            lock.unlock()
            if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode())
                Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    "${wrapper.logTag}: (D) Skip load ad bellow floor: $floor"
                )
            waitedBridge.onLoadError(MaxAdapterError.NO_FILL)
            bridge = null
            return
        }
        if (ad is BiddableAd) {
            // The bid has to load its content before it is applied to the bridge
            loadedAd = null
            if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode())
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "${wrapper.logTag}: (D) Select loaded bid and try load ad content"
                )
            // The content request is a native copy that calls back into this instance, so its
            // result re-enters onAdLoaded or onAdFailed. Clearing loadedAd above stops
            // applyLoadedAd from handing out the bid meanwhile.
            val contentRequest = request.createNativeCopy().also { it.setCallback(this) }
            this.request = contentRequest
            lock.unlock()
            try {
                ad.loadBid(contentRequest, 0.001, 5)
            } catch (e: Throwable) {
                // If the bridge was already cleared, the failure is dropped without a report.
                val listener = bridge ?: return

                val listenerWrapper = listener.wrapper
                if (listenerWrapper != null)
                    Log.println(
                        Log.ERROR,
                        "CAS.AI",
                        "${listenerWrapper.logTag}: Load ad content failed" + ": " + Log.getStackTraceString(e)
                    )

                listener.onLoadError(MaxAdapterError.INTERNAL_ERROR)
                this.request = null
                bridge = null
            }
            return
        }
        // Once the ad is set as activeAd, validateLoad refuses further loads, and applyLoadedAd
        // returns this ad to MAX.
        waitedBridge.activeAd = ad
        this.loadedAd = null
        this.request = null
        lock.unlock()
        if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode())
            Log.println(
                Log.DEBUG, "CAS.AI", "${wrapper.logTag}: (D) Loaded ad content ${
                    AdFormatNames.getName(ad.sourceId)
                }"
            )
        if (AdapterHelper.enabled) InternalSettings.applyDefaultSettings()
        wrapper.onAdLoaded(request, ad)
    }

    /**
     * Reached through AdapterHelper.takeLoadedAd. An ad already applied to the bridge is returned
     * as MAX's winner. Otherwise the held ad lost, and the bridge is detached.
     */
    fun applyLoadedAd(unitId: String, ad: MaxAd?): MediationAd? {
        lock.lock()
        var appliedAd = bridge?.activeAd
        if (appliedAd != null) {
            lock.unlock()
            if (MediationManager.isDebug())
                Log.i(
                    "CAS.AI_C",
                    "(DEBUG) Core adapter applied loaded ad to MAX for $unitId"
                )
            return appliedAd
        }

        appliedAd = loadedAd
        if (appliedAd == null) {
            lock.unlock()
            if (MediationManager.isDebug())
                Log.d("CAS.AI_C", "(D) Core adapter have no loaded ad for $unitId")

            return null
        }

        bridge = null

        // A bid is told it lost with MAX's price, which is revenue times 1000 clamped at 0, and
        // MAX's network. When MAX passes no ad, it gets 0.0 and source 33.
        if (appliedAd is BiddableAd) {
            loadedAd = null
            lock.unlock()
            try {
                if (ad != null) {
                    appliedAd.notifyLoss(
                        102,
                        max(ad.getRevenue() * 1000.0, 0.0),
                        ad.getNetworkId()
                    )
                } else appliedAd.notifyLoss(
                    102,
                    0.0,
                    33
                )
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "${logTag}: Notice loss" + ": " + Log.getStackTraceString(e))
            }
        } else if (destroyOnLoss) {
            loadedAd = null
            destroyOnLoss = false
            lock.unlock()
            try {
                appliedAd.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
        } else {
            destroyOnLoss = true
            lock.unlock()
            AdapterHelper.keepLoadedAd(unitId, this, appliedAd)
        }

        if (MediationManager.isDebug()) Log.d("CAS.AI_C", "(D) Core adapter loss in MAX for $unitId")
        return null
    }
}
