/*
 * Wraps one mediation entry and its load request as a slot that tracks load state, holds the
 * loaded ad and reports each result to a weakly held ResponseHandler. Load callbacks update the
 * state and call applyErrorPenalty, which stores the next allowed load time in
 * request.loadStartTime. isLoadBlocked reads that time and the state to refuse loads. takeReadyAd
 * hands the ad out, and release destroys it and returns the slot to idle.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ErrorText
import com.velvovik.internal.WeakAdapterHolder
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.services.DebugConfig
import com.velvovik.internal.services.ErrorEvent
import com.velvovik.mediation.api.BridgeListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.SingleAd
import com.velvovik.mediation.core.SwitchableBid
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference
import kotlin.math.min

@Suppress("LeakingThis")
internal open class MediationAdSlot(
    val data: MediationEntry,
    val request: AdRequest2
) : MediationAd(), BridgeListener {

    /**
     * Weak link, so the slot does not keep its handler alive. Once the handler is gone, callbacks
     * only log a warning.
     */
    val responseRef: WeakAdapterHolder = WeakAdapterHolder(null)

    // 1 - created, 2 - idle, 10 and above - in progress, 11 - single ad taken for show.
    // State 16 is kept when an error is applied.
    var state = 1
    /**
     * Growing retry delay in seconds for generic failures. -1 means the next failure restarts it
     * from floorPenaltySec.
     */
    var penaltySeconds = -1
    var loadResult: BidResult? = null
    var currentAd: MediationAd? = null
    var lastError: AdStatus? = null

    val isInProgress: Boolean
        get() = state >= 10

    /**
     * A null ad makes the comparison false, so the slot is ready only when idle and holding an
     * unexpired ad.
     */
    open fun isAdReady(): Boolean = !isInProgress && currentAd?.isExpired() == false

    private val formatForDebug
        get() = currentAd?.let {
            // A custom network (32) is logged by its source name
            if (it.sourceId == 32) it.sourceName else AdFormatNames.nameOf(it.sourceId)
        } ?: "null"

    val adUnitId
        get() = currentAd?.unitId ?: request.unitId

    val networkId: Int
        get() = currentAd?.sourceId ?: data.network.networkId

    val bidPrice get() = request.bidPrice

    /**
     * Starting retry delay from the entry's floor_penalty_sec parameter, or 30 seconds if it is
     * absent.
     */
    open val floorPenaltySec: Int
        get() = data.getIntParameter("floor_penalty_sec", 30)

    fun setResponseHandler(handler: ResponseHandler?) {
        responseRef.reference = handler?.let(::WeakReference)
    }

    fun setPrice(price: Double) {
        request.bidPrice = price
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        applyErrorPenalty(null, false)
        // When the slot itself is reported as the ad, no separate ad is held.
        currentAd = if (ad === this) null else ad
        penaltySeconds = -1
        val handler = responseRef.reference?.get() as ResponseHandler?
        if (handler == null) {
            Log.println(Log.WARN, "CAS.AI", logTag + ": Response Handler not set")
            return
        }

        handler.onResponse(this, true)
    }

    final override fun onAdFailed(request: AdRequest2, error: AdStatus) {
        // Code 8 failures keep the current ad. Every other failure destroys it before the penalty
        // is set.
        if (error.code != 8) release()
        applyErrorPenalty(error, false)
        val handler = responseRef.reference?.get() as ResponseHandler?
        if (handler == null) {
            Log.println(Log.WARN, "CAS.AI", logTag + ": Response Handler not set")
            return
        }

        handler.onResponse(this, false)
    }

    final override fun setAd(request: AdRequest2, result: BidResult?) {
        loadResult = result
        (result as? SwitchableBid)?.setActive(false)

        // While a load is in progress (state 10), the pending timeout is replaced by rerunning the
        // request on the main executor 10 seconds later.
        if (state == 10) {
            this.request.cancelTimeout()
            MainExecutor.postDelayed(
                10000,
                this.request
            )
        }
    }

    fun isLoadBlocked(): Boolean {
        // A single ad taken for show blocks loading while it is in use. Once it is free, it is
        // released so a new load can start.
        if (state == 11) {
            val ad = currentAd
            if (ad is SingleAd && ad.isInUse) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE, "CAS.AI",
                        "$logTag > $formatForDebug: Skipped as Single Ad in use"
                    )
                }
                return true
            }

            release()
            return false
        }
        if (isInProgress) return true

        // loadStartTime holds the earliest time a load may start, so a positive difference is the
        // remaining penalty in milliseconds.
        val timeToLoad = request.loadStartTime - System.currentTimeMillis()
        if (timeToLoad > 0L) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skipped with penalty $timeToLoad ms")
            }
            return true
        }
        return false
    }

    final override val logTag: String
        get() {
            val network = (responseRef.reference?.get() as ResponseHandler?)
                ?.logTag ?: "Unlinked"
            return "$network > ${data.label}"
        }

    open fun takeReadyAd(): MediationAd? {
        val ad = currentAd
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $formatForDebug: Prepare Ad to present")
        }
        if (ad is SingleAd) {
            state = 11
        } else {
            currentAd = null
            state = 2
        }
        lastError = null
        request.bidResponse = null
        return ad
    }

    open fun release() {
        currentAd?.also {
            if (AdsDebugConfig.settings.debugMode) {
                val type = if (it is BiddableAd) "Bid" else "Ad"
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $formatForDebug: Destroy $type")
            }
            // The reference is cleared before destroy, so a throwing destroy leaves no stale
            // reference. The error is only logged.
            currentAd = null
            try {
                it.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": On Destroy" + ErrorText.format(e, StringBuilder(": "))
                )
            }
        }
        state = 2
        lastError = null
        request.cancelTimeout()
    }

    override fun destroy() {
        release()
    }

    override fun setCpmLevel(level: Int) {
        currentAd?.setCpmLevel(level)
    }

    override fun notifyEvent(eventId: String) {
        currentAd?.notifyEvent(eventId)
    }

    fun applyErrorPenalty(status: AdStatus?, forInvalidResponse: Boolean) {
        lastError = status
        if (state != 16) {
            state = 2
        }
        // A null status marks success. The penalty clears, and the growing delay restarts on the
        // next failure.
        if (status == null) {
            request.loadStartTime = 0L
            penaltySeconds = -1
            return
        }
        val penalty: Long
        // Sets the absolute time of the next allowed load. Code 1 retries at once, codes 2, 6 and
        // 10 wait 10 minutes, and code 9 waits 10 seconds. Code 8 waits 10 seconds or 10 minutes,
        // depending on the environment.
        when (status.code) {
            1 -> {
                penalty = 0L
            }
            2, 6 -> {
                penalty = System.currentTimeMillis() + 600000L
            }
            8 -> {
                val current = System.currentTimeMillis()
                penalty = if (DebugConfig.environment.useLongPenalty()) {
                    current + 600000L
                } else current + 10000L
            }
            9 -> {
                penalty = System.currentTimeMillis() + 10000L
            }
            10 -> {
                // Code 10 is also reported as an error event on the main executor.
                val event = ErrorEvent(
                    4,
                    request.casId,
                    status,
                    networkId, request.format, data
                )
                MainExecutor.execute(event)
                penalty = System.currentTimeMillis() + 600000L
            }
            else -> {
                // Invalid responses and content load errors wait 10 minutes. Other failures grow
                // the delay by a third each time, capped at 500 seconds: from the default 30, the
                // waits are 40, 53 and then 70 seconds. A floor of 0 disables the wait.
                if (forInvalidResponse || status is ContentLoadException) {
                    penalty = System.currentTimeMillis() + 600000L
                } else {
                    if (penaltySeconds == -1) {
                        penaltySeconds = floorPenaltySec
                    }
                    if (penaltySeconds == 0) {
                        penalty = 0L
                    } else {
                        penaltySeconds = min(penaltySeconds / 3 + penaltySeconds, 500)
                        penalty = System.currentTimeMillis() + 1000L * penaltySeconds
                    }
                }
            }
        }

        request.loadStartTime = penalty
    }
}
