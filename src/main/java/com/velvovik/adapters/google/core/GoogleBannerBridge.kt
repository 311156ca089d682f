/*
 * Bridges a Google mobile ads mediation load to an internal loader. loadAd checks the server
 * floor, starts one AdRequest2 and registers this object as its listener, and results come back
 * through onAdLoaded or onAdFailed. A biddable ad triggers a second content load that reports back
 * through the same methods, while a content ad is wrapped in an AdBridge and handed to the Google
 * callback through MainExecutor. stateLock guards the mutable fields, and the callback paths
 * release it before calling out. Once an error or an applied bridge is recorded, later loadAd
 * calls fail at once.
 */
package com.velvovik.adapters.google.core

import android.util.Log
import android.view.View
import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.adapters.google.wrapper.ContentNativeAdMapper
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import org.json.JSONObject
import java.io.Serializable
import java.util.concurrent.locks.ReentrantLock

class GoogleBannerBridge(
    private val adId: Int,
    private val adFormat: AdFormat,
    private var adSize: AdConfig?
) : BridgeListener, Serializable {

    /**
     * Recomputed on every access from the format label and used as the prefix of log lines.
     */
    override val logTag: String get() = "${adFormat.getLabel()} > Bridge"

    private val stateLock = ReentrantLock()
    /**
     * Replaced on each loadAd, so the latest caller gets the result of a request already in
     * flight. Cleared once a result is delivered.
     */
    private var loadCallback: MediationAdLoadCallback<Any, MediationAdCallback>? = null
    /**
     * Parsed from the "label" server parameter on each loadAd. A loaded ad whose cpm is below it
     * is rejected.
     */
    private var floor: Double? = null
    /**
     * Non-null while a load is in flight, and loadAd only creates a loader when this is null.
     */
    private var request: AdRequest2? = null
    private var pendingBid: BidResult? = null

    /**
     * Sticky: once onAdFailed sets it, every later loadAd fails with this error.
     */
    private var loadError: AdError? = null
    /**
     * An ad that has been received but not applied, kept so that loadAd can replay it or
     * takeLoadedAd can discard it.
     */
    private var loadedAd: MediationAd? = null
    /**
     * Once set, loadAd refuses to load and takeLoadedAd keeps returning it.
     */
    private var bridgeAd: AdBridge? = null

    /**
     * Tries the raw text first, then retries with commas turned into dots, so "1,5" gives 1.5.
     * Null, or text that still fails such as "abc", gives null.
     */
    private fun parseFloor(value: String?): Double? {
        if (value == null) return null
        return try {
            value.toDouble()
        } catch (e: Throwable) {
            try {
                value.replace(',', '.').toDouble()
            } catch (t: Throwable) {
                null
            }
        }
    }

    fun getAdId(): Int {
        return adId
    }

    @Suppress("UNCHECKED_CAST")
    fun loadAd(
        config: MediationAdConfiguration,
        callback: MediationAdLoadCallback<*, *>
    ) {
        // The checks run in a fixed order: applied bridge, then stored error, then floor. Each
        // exit unlocks before calling the callback.
        stateLock.lock()
        if (bridgeAd != null) {
            stateLock.unlock()
            if (MediationManager.isDebug() && AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Skip load with ad already applied in bridge")
            }
            callback.onFailure(BridgeErrors.createError())
            return
        }
        val error = loadError
        if (error != null) {
            stateLock.unlock()
            if (MediationManager.isDebug() && AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Skip load with error")
            }
            callback.onFailure(error)
            return
        }
        val labelFloorStr = config.serverParameters.getString("label")
        val labelFloor = parseFloor(labelFloorStr)
        // A missing or unparsable floor fails here, before any loader exists.
        if (labelFloor == null) {
            stateLock.unlock()
            if (MediationManager.isDebug() && AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Skip load with invalid floor: $labelFloorStr")
            }
            callback.onFailure(
                AdError(
                    10,
                    "Invalid floor: $labelFloorStr",
                    "com.velvovik"
                )
            )
            return
        }
        floor = labelFloor
        // Stored under the lock so that onAdLoaded or onAdFailed finds it when the result arrives.
        loadCallback = callback as MediationAdLoadCallback<Any, MediationAdCallback>
        val activeRequest = request
        // Only the first call, or the first after onAdFailed cleared request, creates a loader.
        if (activeRequest == null) {
            val newRequest = try {
                // If creating the loader throws, request stays null and a later call can try
                // again.
                MediationManager.createLoader(adFormat)
            } catch (t: Throwable) {
                stateLock.unlock()
                loadCallback?.onFailure(BridgeErrors.createError())
                return
            }
            request = newRequest
            stateLock.unlock()

            if (MediationManager.isDebug()) {
                Log.v("CAS.AI_C", "(D) Load ad: ${BridgeErrors.describeParameters(config.serverParameters)}")
            }

            // A "with_waterfall" value other than 1 (it defaults to 1) makes the request bid only.
            // Bad JSON is only logged, and the load goes on.
            try {
                val parameterJson = config.serverParameters.getString("parameter")
                if (parameterJson != null) {
                    val params = JSONObject(parameterJson)
                    val withWaterfall = params.optInt("with_waterfall", 1)
                    if (withWaterfall != 1) {
                        newRequest.setParameter("cas_mediation_bid_only", true)
                    }
                }
            } catch (t: Throwable) {
                Log.e("CAS.AI_C", "Parse parameters failed", t)
            }

            adSize?.let { newRequest.asBannerRequest().adSize = it }
            if (config is MediationNativeAdConfiguration) {
                BridgeErrors.applyNativeConfig(newRequest, config)
            }
            newRequest.selectAdapter(33)
            // Results for this request arrive in onAdLoaded or onAdFailed of this object.
            newRequest.loadAd(this)
            return
        }
        // With a request already running, a cached ad is replayed to the new callback. Otherwise
        // the running request will later reach the stored callback.
        val cached = loadedAd
        stateLock.unlock()
        if (cached != null) onAdLoaded(activeRequest, cached)
    }

    /**
     * Keeps the status code and message, records the error as sticky, and clears the request so
     * nothing stays pending.
     */
    override fun onAdFailed(request: AdRequest2, error: AdStatus) {
        val gError = AdError(
            error.code,
            error.message,
            "com.velvovik"
        )
        stateLock.lock()
        loadError = gError

        this.request = null
        pendingBid = null
        val callback = loadCallback
        loadCallback = null
        stateLock.unlock()
        callback?.onFailure(gError)
    }

    /**
     * Returns half a unit below the floor, but never less than 0.01. A floor of 2.0 gives 1.5, and
     * a floor of 0.3 gives 0.01. Before any floor is set it returns 0.0.
     */
    fun getBidPrice(): Double {
        val floor = this.floor ?: return 0.0
        return (floor - 0.5).coerceAtLeast(0.01)
    }

    /**
     * Returns the applied bridge on every call without clearing it. Otherwise it discards any held
     * ad and returns null.
     */
    fun takeLoadedAd(lossCode: Int): AdBridge? {
        stateLock.lock()
        val bridge = bridgeAd
        if (bridge != null) {
            stateLock.unlock()
            if (MediationManager.isDebug()) {
                Log.i("CAS.AI_C", "(D) Core adapter applied ad to GAD")
            }
            return bridge
        }
        val loaded = loadedAd
        if (loaded == null) {
            stateLock.unlock()
            if (MediationManager.isDebug()) {
                Log.d("CAS.AI_C", "(D) Core adapter no fill")
            }
            return null
        }
        bridgeAd = null
        val isBid = loaded is BiddableAd
        loadedAd = null
        // A biddable ad is told it lost, with the floor (0.0 if none) and the caller's code; any
        // other ad is destroyed. Both run outside the lock, and exceptions are only logged.
        if (isBid) {
            stateLock.unlock()
            try {
                val lowerLimit = floor ?: 0.0
                (loaded as BiddableAd).notifyLoss(102, lowerLimit, lossCode)
            } catch (t: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Notice loss: ${Log.getStackTraceString(t)}")
            }
        } else {
            stateLock.unlock()
            try {
                loaded.destroy()
            } catch (t: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", t)
            }
        }
        if (MediationManager.isDebug()) {
            Log.d("CAS.AI_C", "(D) Core adapter loss in GAD")
        }
        return null
    }

    /**
     * The ad is stored first, so that when no callback is waiting it can still be replayed or
     * discarded later.
     */
    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        stateLock.lock()
        pendingBid = null
        loadedAd = ad
        val callback = loadCallback
        if (callback == null) {
            stateLock.unlock()
            if (MediationManager.isDebug()) {
                Log.println(Log.WARN, "CAS.AI", "$logTag: (D) Ad loaded but load callback is null")
            }
            return
        }
        val minPrice = floor
        if (minPrice == null) {
            loadCallback = null
            stateLock.unlock()
            callback.onFailure(BridgeErrors.createError())
            return
        }
        // An ad below the floor fails the callback (cpm 0.8 against a floor of 1.0 fails) but
        // stays in loadedAd.
        if (ad.cpm < minPrice) {
            loadCallback = null
            stateLock.unlock()
            if (MediationManager.isDebug() && AdsDebugConfig.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: (D) Skip load ad bellow floor: $minPrice")
            }
            callback.onFailure(BridgeErrors.createError())
            return
        }

        // A biddable ad carries only a price. A native copy of the request, with this object as
        // its callback, loads the content, which returns through onAdLoaded or onAdFailed.
        if (ad is BiddableAd) {
            loadedAd = null
            if (MediationManager.isDebug() && AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Select loaded bid and try load ad content")
            }
            val contentBid = request.createNativeCopy().also { it.setCallback(this) }
            this.request = contentBid
            stateLock.unlock()
            try {
                ad.loadBid(contentBid, 0.001, 0)
            } catch (t: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Load ad content failed: ${Log.getStackTraceString(t)}")
                stateLock.lock()
                // Fields are cleared only if no later call has replaced them meanwhile.
                if (this.request === contentBid) this.request = null
                if (loadCallback === callback) loadCallback = null
                stateLock.unlock()
                callback.onFailure(BridgeErrors.createError())
            }
            return
        }

        // A content ad is wrapped, its events go through the bridge, and all load state is
        // cleared.
        val bridge = AdBridge(adFormat, ad)
        ad.listener = bridge
        bridgeAd = bridge
        loadCallback = null
        loadedAd = null
        this.request = null
        stateLock.unlock()

        // The Google callback and view creation run through MainExecutor, after the lock is
        // released.
        MainExecutor.execute {
            applyLoadedAd(request, bridge, callback)
        }
    }

    /**
     * Builds the object passed to onSuccess by format. Banners get a created view that is forced
     * visible and stored on the bridge, natives get a ContentNativeAdMapper, and other formats get
     * the bridge itself.
     */
    private fun applyLoadedAd(
        request: AdRequest2,
        bridge: AdBridge,
        callback: MediationAdLoadCallback<Any, MediationAdCallback>
    ) {
        if (MediationManager.isDebug() && AdsDebugConfig.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Loaded ad content ${AdFormatNames.getName(bridge.getAd().sourceId)}")
        }
        try {
            val adCallback = if (request.format.isBanner()) {
                val view = (bridge.getAd() as BannerMediationAd)
                    .createView(request.asBannerRequest(), bridge)
                if (view.visibility != View.VISIBLE) {
                    view.visibility = View.VISIBLE
                }
                bridge.setView(view)
                callback.onSuccess(bridge)
            } else if (request.format == AdFormat.NATIVE) {
                callback.onSuccess(ContentNativeAdMapper(request.context, bridge))
            } else {
                callback.onSuccess(bridge)
            }
            // The callback returned by onSuccess is kept by the bridge for later ad events.
            bridge.setCallback(adCallback)
        } catch (t: Throwable) {
            val failedAd: MediationAd? = bridge.getAd()
            // Ads of type 32 are logged by their own name instead of the format name
            val adName = if (failedAd == null) {
                "null"
            } else if (failedAd.sourceId == 32) {
                failedAd.sourceName
            } else {
                AdFormatNames.getName(failedAd.sourceId)
            }
            Log.println(Log.ERROR, "CAS.AI", "$logTag > $adName: Create ad wrapper failed: ${Log.getStackTraceString(t)}")
            // Any exception while building the wrapper fails the load and destroys the ad.
            callback.onFailure(BridgeErrors.createError())
            bridge.getAd().destroy()
        }
    }

    /**
     * Stores the bid result without taking stateLock. onAdLoaded and onAdFailed clear it.
     */
    override fun setAd(request: AdRequest2, result: BidResult?) {
        pendingBid = result
    }
}
