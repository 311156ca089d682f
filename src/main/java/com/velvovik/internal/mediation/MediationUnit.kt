package com.velvovik.internal.mediation

import android.os.Handler
import android.util.Log
import com.velvovik.internal.content.ParameterStore
import com.velvovik.internal.main.MediationConfig
import com.velvovik.sdk.base.TimeoutTask
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

/**
 * Initialisation state of one network adapter: 1 not started or failed, 10 in progress, 2 done.
 * Parameters come from the bound unit first, then from the network's settings. As a timeout task
 * it fails an initialisation still in progress.
 */
abstract class MediationUnit : ParameterStore(null), TimeoutTask {

    @JvmField
    var initState = 1

    @JvmField
    var initError: AdStatus? = null

    /** The network id of the adapter. */
    @JvmField
    var networkIndex = 32

    @JvmField
    var initStartTime = 0L

    @JvmField
    var appId = ""

    @JvmField
    var casId = ""

    /** The first unit that requested this adapter. */
    @JvmField
    var unit: MediationEntry? = null

    /** Units of the main adapter this one is bound to. */
    @JvmField
    var controller: MediationConfig? = null

    private var timeoutHandler: Handler? = null

    val networkId: Int
        get() = networkIndex

    /** The unit label, or the network name without a unit. */
    val network: String
        get() = unit?.label ?: NetworkSource.forNetwork(networkIndex).name

    override val requestId: String
        get() = casId

    fun getLogTag(): String = network

    fun elapsedMillis(): Long = System.currentTimeMillis() - initStartTime

    fun bindController(controller: MediationConfig?, unit: MediationEntry?) {
        this.controller = controller
        if (unit != null) this.unit = unit
    }

    override fun getParameter(key: String): Any? {
        unit?.getParameter(key)?.let { return it }
        NetworkSource.forNetwork(networkIndex).getSettings().getParameter(key)?.let { return it }
        return super.getParameter(key)
    }

    open fun onInitFailed(error: AdStatus) {
        cancelTimeout()
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: Failed [${elapsedMillis()} ms]: $error")
        }
    }

    override val isTimeoutActive: Boolean
        get() = timeoutHandler != null

    override fun setTimeoutHandler(handler: Handler?) {
        timeoutHandler = handler
    }

    override fun cancelTimeout() {
        timeoutHandler?.removeCallbacks(this)
        timeoutHandler = null
    }

    override fun run() {
        timeoutHandler = null
        if (initState == 10) onInitFailed(AdStatus.TIMEOUT)
    }
}
