/*
 * Base state for one network ad load: the config unit, the load start time and a timeout that
 * fails the load. Context, activity, privacy and service info are read from DebugConfig. The
 * object is itself the timeout Runnable: a handler posts it, run reports AdStatus.TIMEOUT through
 * onLoadFailed, and onLoadFailed or cancelTimeout removes any pending post.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.util.Log
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.PrivacySettings
import com.velvovik.mediation.ServiceInfo
import com.velvovik.mediation.core.AdLoadListener2
import com.velvovik.sdk.base.TimeoutTask
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

abstract class CasAdContent(casId: String) : ParameterStore(null), TimeoutTask, AdLoadListener2 {

    var unit: MediationEntry? = null

    var loadStartTime: Long = 0L

    private var timeoutHandler: Handler? = null
    final override val isTimeoutActive: Boolean get() = timeoutHandler != null

    /**
     * Zero until loadStartTime is set to a positive value, then the milliseconds since that start.
     */
    val elapsedTime: Long
        get() {
            val startTime = loadStartTime
            return if (startTime > 0) System.currentTimeMillis() - startTime
            else 0L
        }

    final override val requestId: String
        get() = unit?.label ?: ""

    override val serviceInfo: ServiceInfo
        get() = DebugConfig.serviceInfo

    final override fun setTimeoutHandler(handler: Handler?) {
        timeoutHandler = handler
    }

    final override val contextService: ContextService
        get() = DebugConfig.contextService

    final override val context: Application
        get() = DebugConfig.contextService.getApplication()

    final override fun currentActivity(): Activity? {
        return contextService.getActivity()
    }

    final override fun getParameterKeys(): Set<String> {
        val parent = super.getParameterKeys()
        val keys = unit?.getParameterKeys()
        // The unit's keys are merged into a new set, so the parent's set is left unmodified.
        return if (keys == null) parent else HashSet(parent).apply { addAll(keys) }
    }

    final override val isDebugMode: Boolean get() = DebugConfig.isDebugMode()

    final override val privacy: PrivacySettings get() = DebugConfig.privacy

    final override var casId: String = casId

    final override fun cancelTimeout() {
        // Removing this object's callbacks stops a pending timeout run, and dropping the handler
        // makes isTimeoutActive false.
        timeoutHandler?.removeCallbacks(this)
        timeoutHandler = null
    }

    final override fun run() {
        // The handler is cleared before failing, so isTimeoutActive is already false when
        // onLoadFailed runs.
        timeoutHandler = null
        onLoadFailed(AdStatus.TIMEOUT)
    }

    final override fun requireActivity(): Activity? {
        val activity = currentActivity()
        if (activity != null) return activity
        // Unlike requireActivityFor in AbstractAdContent, a finishing activity is still returned;
        // only a null activity fails the load, with status code 13.
        onLoadFailed(AdStatus(13))
        return null
    }

    override fun onLoadFailed(error: AdStatus) {
        // Codes 10 and 8 and ContentLoadException log at WARN, which is above DEBUG and so always
        // printed; other failures log at VERBOSE, and only in debug mode.
        val priority = if (error.code == 10 || error.code == 8 || error is ContentLoadException) Log.WARN else Log.VERBOSE
        if (priority > Log.DEBUG || AdsDebugConfig.settings.debugMode) {
            Log.println(priority, "CAS.AI", "${logTag}: Failed: $error [${elapsedTime} ms]")
        }
        cancelTimeout()
    }
}
