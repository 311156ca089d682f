/*
 * Turns IronSource floor loads into one internal mediation load. Each IronSource load call becomes
 * an AdWrapper with a parsed floor, and at most two wrappers wait at once, as primary and
 * secondary. Only the first of them starts a loader through MediationManager, with this object as
 * its BridgeListener. When the loader reports back, onAdLoaded gives the ad to the primary if its
 * cpm reaches that floor; otherwise it fails the primary and tries the secondary. Biddable ads are
 * first loaded as a bid through a native copy of the request. One ReentrantLock guards the shared
 * fields, and listener callbacks, wrapper failures and showing run after it is released.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.velvovik.sdk.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max

/**
 * adConfig, when present, is set as the banner size of the loader this adapter creates.
 */
class IronSourceAdapter(
    private val adFormat: AdFormat,
    private val adConfig: AdConfig?
) : BridgeListener {

    /**
     * Loader in flight; while it is set, a new load only queues its wrapper instead of starting
     * another loader.
     */
    private var pendingRequest: AdRequest2? = null
    /**
     * Set through setAd, and cleared whenever the loader reports a load or a failure.
     */
    private var bidResult: BidResult? = null
    /**
     * Never cleared once set, so every later load fails with this code and message.
     */
    private var failStatus: AdStatus? = null
    /**
     * Last ad the loader reported; it is kept until releaseCoreAd takes it, so AdapterRegistry can
     * copy it or report its loss. It is cleared early when a biddable ad moves on to its bid load.
     */
    private var coreAd: MediationAd? = null
    /**
     * The primary receives the loaded ad; the secondary waits and is promoted when the primary's
     * floor is not met.
     */
    private var primary: AdWrapper? = null
    private var secondary: AdWrapper? = null

    /**
     * Accepts both "2.5" and "2,5"; anything else, including null, gives null and the load is
     * refused.
     */
    private fun parseFloor(floor: String?) = try {
        floor?.toDouble()
    } catch (_: Throwable) {
        try {
            floor?.replace(',', '.')?.toDouble()
        } catch (_: Throwable) {
            null
        }
    }

    override val logTag get() = adFormat.getLabel() + " > Bridge"

    fun currentCoreAd(): MediationAd? = coreAd

    fun expectedCost(): Double {
        // Half a unit under the primary floor, with 0.01 as the minimum: a floor of 2.0 gives 1.5,
        // a floor of 0.3 gives 0.01, and no primary gives 0.01.
        return primary?.let { max(it.floor() - 0.5, 0.01) } ?: 0.01
    }

    private val lock = ReentrantLock()

    /**
     * The core ad is taken and cleared under the lock, so only one caller acts on it; the notify
     * or destroy step runs outside the lock.
     */
    fun releaseCoreAd(price: Double, reason: Int) {
        lock.withLock {
            // Releasing while the primary has already applied an ad is only logged; the reference
            // is still dropped.
            if (primary?.appliedAd() != null) {
                Log.e("CAS.AI_C", "Invalid state. Destroy core ad after apply")
            }
            coreAd.also { coreAd = null }
        }?.also { core ->
            if (core is BiddableAd) {
                // Biddable core ads are told of the loss instead of being destroyed; a throw is
                // only logged.
                try {
                    // A non-positive price falls back to expectedCost, which is the case for
                    // release from AdapterRegistry.
                    val loss = if (price > 0) price else expectedCost()
                    core.notifyLoss(102, loss, reason)
                } catch (e: Throwable) {
                    Log.println(
                        Log.ERROR,
                        "CAS.AI",
                        logTag + ": Notice loss" + ": " + Log.getStackTraceString(e)
                    )
                }
            } else try {
                core.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
            if (MediationManager.isDebug()) {
                Log.d("CAS.AI_C", "(D) Core adapter loss")
            }
        } ?: run {
            // With no core ad there is nothing to release, so only the stored failure, if any, is
            // logged.
            if (MediationManager.isDebug()) {
                Log.d("CAS.AI_C", "(D) Core adapter failed: ${failStatus?.message}")
            }
        }
    }

    fun load(adData: AdData, bridge: AdBridge, listener: AdapterAdListener) {
        // The lock is taken by hand because each early return below must unlock before it calls
        // the listener.
        lock.lock()
        val unitId = AdapterRegistry.instanceName(adData)
        // The IronSource instance name is read as the floor price; for example, "1,25" gives 1.25.
        val floor = parseFloor(unitId)
        if (floor == null) {
            lock.unlock()
            Log.println(Log.WARN, "CAS.AI", "$logTag: (D) Skip load with invalid floor: $unitId")
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                10,
                "Invalid floor: $unitId"
            )
            return
        }
        // Once the primary has applied an ad, later floors get no fill with code 3.
        if (primary?.appliedAd() != null) {
            lock.unlock()
            if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (D) Skip load with ad already applied")
            }
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                3,
                AdStatus.NO_FILL.message
            )
            return
        }
        // A stored loader failure answers the load at once with the same code and message.
        failStatus?.also {
            lock.unlock()
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                it.code,
                it.message
            )
            return
        }
        val wrapper = AdWrapper(adFormat, floor, listener)
        bridge.setWrapper(wrapper)
        // The first floor becomes primary and a second one waits as secondary; a third floor while
        // both are set is refused with code 10.
        if (primary == null) {
            primary = wrapper
        } else if (secondary == null) {
            secondary = wrapper
        } else {
            lock.unlock()
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": Invalid load state. Try to load more then 2 floors in same time"
            )
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 10, "Invalid state")
            return
        }
        if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
            Log.println(Log.VERBOSE, "CAS.AI", "${wrapper.logTag}: (D) Load core ad")
        }
        val request = pendingRequest
        // With a loader already running, the wrapper only joins the queue and no second loader is
        // started.
        if (request != null) {
            val ad = coreAd
            lock.unlock()
            if (ad != null) {
                // Direct load ad for case when second floor appear when mediate ad already loaded
                onAdLoaded(request, ad)
            }
            return
        }
        // If creation throws, the load reports no fill with code 0 and pendingRequest stays unset,
        // so the next load tries again.
        val adRequest = try {
            MediationManager.createLoader(adFormat)
        } catch (e: Throwable) {
            lock.unlock()
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 0, e.message)
            return
        }
        // Set before unlocking, so loads arriving meanwhile see the loader and do not start
        // another.
        pendingRequest = adRequest
        lock.unlock()
        adConfig?.let { adRequest.asBannerRequest().adSize = it }
        // The loader is given adapter id 33 and reports back through this listener.
        adRequest.selectAdapter(33)
        adRequest.loadAd(this)
    }

    /**
     * Records the error and clears every slot under the lock, then fails both wrappers outside it;
     * from then on load fails at once through failStatus.
     */
    override fun onAdFailed(request: AdRequest2, error: AdStatus) {
        lock.lock()
        val primary = primary
        val secondary = secondary
        failStatus = error
        pendingRequest = null
        bidResult = null
        this.primary = null
        this.secondary = null
        lock.unlock()
        primary?.fail(error)
        secondary?.fail(error)
    }

    /**
     * Called by the loader, again for a promoted secondary, or from load when it replays an
     * existing core ad. coreAd is recorded first, so AdapterRegistry can still see the ad even
     * when no wrapper takes it.
     */
    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        lock.lock()
        bidResult = null
        coreAd = ad
        val wrapper = primary
        if (wrapper == null) {
            lock.unlock()
            val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag > $format" + ": (D) Core loaded but wrapper not found"
            )
            return
        } else if (wrapper.appliedAd() != null) {
            lock.unlock()
            val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "${wrapper.logTag} > $format" + ": (D) Core already applied to wrapper"
            )
            return
        }
        // Below the primary floor, for example cpm 1.0 against floor 2.0, the primary fails with
        // no fill, the secondary is promoted and this method runs again for it. With no secondary,
        // the ad stays only as coreAd.
        if (ad.cpm < wrapper.floor()) {
            if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "${wrapper.logTag}: (D) Skip load ad bellow floor")
            }
            val secondary = secondary
            primary = secondary
            this.secondary = null
            lock.unlock()
            wrapper.fail(AdStatus.NO_FILL)
            val next = primary
            if (secondary != null && next != null && next.appliedAd() == null) {
                if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
                    val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "${next.logTag} > $format: (D) Handle second wrapper"
                    )
                }
                onAdLoaded(request, ad)
                return
            }
            return
        }
        // A biddable ad is not shown yet. Its bid is loaded into a native copy of the request
        // whose callbacks come back here, and that copy becomes pendingRequest so new floors keep
        // joining.
        if (ad is BiddableAd) {
            this.coreAd = null
            if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
                val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "${wrapper.logTag} > $format: (D) Select loaded bid and try load ad content"
                )
            }
            val bid = request.createNativeCopy().also { it.setCallback(this) }
            this.pendingRequest = bid
            lock.unlock()
            try {
                // A throw from loadBid is handled as a loader failure through onAdFailed, which
                // fails all waiting wrappers.
                ad.loadBid(bid, 0.001, 14)
            } catch (e: Throwable) {
                onAdFailed(request, AdStatus(e.message))
            }
            return
        }
        // The primary now owns the ad and receives its events; pendingRequest is cleared so a
        // later load no longer joins this loader.
        wrapper.setCore(ad)
        ad.listener = wrapper
        pendingRequest = null
        val secondary = secondary
        this.secondary = null
        lock.unlock()
        if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
            val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
            Log.println(Log.DEBUG, "CAS.AI", "${wrapper.logTag} > $format: (D) Loaded ad content")
        }
        // Banners are shown with the loader's banner request; every other format goes through
        // showAd.
        if (request.format.isBanner()) {
            wrapper.showBanner(request.asBannerRequest(), ad)
        } else {
            wrapper.showAd(ad)
        }
        if (secondary != null) {
            if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
                Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    "${secondary.logTag}: (D) Skip with primary ad loaded already"
                )
            }
            // The secondary is dropped with no fill because the primary has taken the ad.
            secondary.fail(AdStatus.NO_FILL)
        }
    }

    /**
     * Only stores the bid; it is cleared on the next load result or failure.
     */
    override fun setAd(request: AdRequest2, bid: BidResult?) {
        this.bidResult = bid
    }
}
