/*
 * Drives initialization of one mediation adapter, which is held only weakly, and passes the
 * outcome to every InitCallback waiting on it. requestInit answers a callback at once when the
 * result is already known. Otherwise it queues the callback and returns this only when no
 * initialization is running, so the caller starts one with restartInit or initAdapter. Those
 * choose the UI or a background thread from in_ui_init and call initAds with this object as the
 * request. The adapter reports back through onSuccess or onInitFailed, which clear
 * pendingCallbacks and notify each entry, and code 0 and 9 failures schedule a retry that clears
 * initError.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.WeakAdapterHolder
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceState
import com.velvovik.mediation.api.InitCallback
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference

class AdapterInitializer : MediationUnit(), MediationInitRequest, Iterable<Any> {

    @JvmField
    val adapterRef = WeakAdapterHolder(null)

    /**
     * Holds the callbacks waiting on the current attempt. Each outcome sets this to null before
     * notifying, so callbacks added later start a new list.
     */
    @JvmField
    var pendingCallbacks: ArrayList<InitCallback>? = null

    val adapter: MediationAdapter?
        get() = adapterRef.reference?.get() as MediationAdapter?

    // Some networks are initialized on the UI thread by default
    private val defaultUiInit: Int
        get() = if (networkIndex == 4 || networkIndex == 10 || networkIndex == 15) 1 else 0

    /**
     * An empty appId fails initialization with code 10 and returns null; onInitFailed schedules no
     * retry for code 10.
     */
    override val validAppID: String?
        get() {
            if (this.appId.isEmpty()) {
                onInitFailed(AdStatus(10, "App ID not configured"))
                return null
            }
            return this.appId
        }

    override fun isReadyToLoad(): Boolean =
        ServiceState.isReady() && ServiceState.enabled

    override val appID: String?
        get() = this.appId

    override val bidUnits: Iterable<Any>
        get() = this

    /**
     * Bid units come from BidUnitIterator over the adapter's mediation config. They are keyed by
     * the unit's network id when it is known and by networkIndex otherwise.
     */
    override fun iterator(): Iterator<Any> {
        val adapter = MainRegistry.findAdapter(this.casId)
        val controller = adapter?.mediationConfig
        val initParams = this.unit
        val networkInfo = initParams?.network
        val index = if (networkInfo != null) networkInfo.networkId else this.networkIndex
        return BidUnitIterator(controller, index)
    }

    fun requestInit(
        casId: String,
        callback: InitCallback?
    ): AdapterInitializer? {
        // Checks run in order: lost adapter, already initialized, earlier error. Each one answers
        // the callback directly and returns null.
        val adapter = adapter
        if (adapter == null) {
            callback?.onFailure(AdStatus(0, "Weak adapter lost"))
            return null
        }
        if (adapter.isInitialized) {
            callback?.onSuccess()
            return null
        }
        val error = initError
        if (error != null) {
            callback?.onFailure(error)
            return null
        }
        if (callback != null) {
            pendingCallbacks?.add(callback) ?: run {
                pendingCallbacks = arrayListOf(callback)
            }
        }
        // 10 marks an initialization already in progress
        if (initState == 10) return null

        // casId is stored only when this object is returned to start a new initialization.
        this.casId = casId
        return this
    }

    fun setAdapter(mask: Int, adapter: MediationAdapter) {
        adapterRef.reference = WeakReference(adapter)
        networkIndex = mask
    }

    fun restartInit() {
        val adapter = this.adapter ?: run {
            val status = AdStatus(0, "Adapter instance is lost")
            pendingCallbacks?.run {
                pendingCallbacks = null
                for (task in this) {
                    task.onFailure(status)
                }
            }
            return
        }
        // Marks the attempt as running before dispatch, so requestInit calls made in the meantime
        // only queue their callback.
        initState = 10
        initError = null
        if (adapter !is MainAdAdapter) {
            val controller = MainRegistry.findAdapter(casId)?.mediationConfig
            // Adapters other than MainAdAdapter are bound to the mediation config found for casId,
            // which may be null.
            bindController(controller, null)
        }

        // An in_ui_init value of 1 (or the network default) means the UI thread. On the UI thread,
        // initialization then runs inline, otherwise it is posted to the background. Off the UI
        // thread, it is posted to main, otherwise it runs inline.
        if (MainExecutor.isMainThread()) {
            if (getIntParameter("in_ui_init", defaultUiInit) == 1) {
                initAdapter()
            } else {
                MainExecutor.runInBackground(getInitTask())
            }
        } else {
            if (getIntParameter("in_ui_init", defaultUiInit) == 1) {
                MainExecutor.runOnMain(getInitTask())
            } else {
                initAdapter()
            }
        }
    }

    fun initAdapter() {
        val adapter = adapter ?: run {
            val status = AdStatus(0, "Adapter instance is lost")
            pendingCallbacks?.run {
                pendingCallbacks = null
                for (task in this) {
                    task.onFailure(status)
                }
            }
            return
        }

        initState = 10
        // Start time used for the elapsed milliseconds logged on success.
        initStartTime = System.currentTimeMillis()

        if (AdsDebugConfig.settings.debugMode) Log.println(
            Log.DEBUG,
            "CAS.AI",
            getLogTag() + ": Begin [${adapter.getAdapterVersion()}; ${if (MainExecutor.isMainThread()) "UI" else "BG"}; $appId]"
        )
        try {
            adapter.initAds(this)
            // initAds may finish synchronously and move initState off 10. Only a still-running
            // attempt reposts this object as a 5000 ms delayed task, and only for a
            // non-MainAdAdapter adapter whose network name lacks "Core".
            if (initState == 10 && adapter !is MainAdAdapter &&
                !network.contains("Core")
            ) {
                // Still initializing: restart the timeout
                cancelTimeout()
                MainExecutor.postDelayed(5000, this)
            }
        } catch (e: ActivityNotFoundException) {
            if (AdsDebugConfig.settings.debugMode) Log.println(
                Log.DEBUG, "CAS.AI", getLogTag() + ": Delayed to wait Activity"
            )

            // Repeats the thread choice of restartInit once an Activity is available. If
            // runWhenActivityReady returns false, it is tried again after 1000 ms.
            val initTask = Runnable {
                if (MainExecutor.isMainThread()) {
                    if (getIntParameter("in_ui_init", defaultUiInit) == 1) {
                        initAdapter()
                    } else {
                        MainExecutor.runInBackground(getInitTask())
                    }
                } else {
                    if (getIntParameter("in_ui_init", defaultUiInit) == 1) {
                        MainExecutor.runOnMain(getInitTask())
                    } else {
                        initAdapter()
                    }
                }
            }
            if (!ServiceState.runWhenActivityReady(initTask)) {
                MainExecutor.postDelayed(1000, initTask)
            }
        } catch (e: NoClassDefFoundError) {
            // Missing SDK classes fail with code 10, which is not retried. Any other throw becomes
            // a code 0 ContentLoadException, which is retried after 60 s.
            onInitFailed(AdStatus(10, "SDK Not Found"))
        } catch (e: ClassNotFoundException) {
            onInitFailed(AdStatus(10, "SDK Not Found"))
        } catch (e: Throwable) {
            val error: AdStatus =
                ContentLoadException("Initialize exception", e)
            onInitFailed(error)
        }
    }

    fun getInitTask(): Runnable = Runnable { initAdapter() }

    override fun onSuccess() {
        val adapter = adapter ?: return
        if (AdsDebugConfig.settings.debugMode) Log.println(
            Log.DEBUG, "CAS.AI", getLogTag() + ": " + "Successes [" + elapsedMillis() + " ms]"
        )
        cancelTimeout()
        initState = 2
        initError = null

        // A success report while the adapter still says it is not initialized is turned into a
        // failure with AdStatus.NOT_INITIALIZED.
        if (!adapter.isInitialized) {
            onInitFailed(AdStatus.NOT_INITIALIZED)
            return
        }

        val pending = pendingCallbacks
        if (pending != null) {
            pendingCallbacks = null

            // Optional delay each initialization
            val maskId = networkIndex
            // Callbacks can be delayed by after_init_ms, whose default is 500 for networkIndex 5
            // and 0 otherwise. With 500, notifyCallbacks is posted 500 ms later and the loop below
            // is skipped.
            val initMS = getIntParameter("after_init_ms", if (maskId != 5) 0 else 500)

            if (initMS > 0) {
                MainExecutor.postDelayed(initMS) { notifyCallbacks(pending) }
                return
            }

            for (callback in pending) {
                callback.onSuccess()
            }
        }
    }

    override fun onInitFailed(error: AdStatus) {
        // If the adapter reference is lost, only the parent handler runs: no state change,
        // callbacks or retry.
        super.onInitFailed(error)
        val adapter = adapter ?: return
        initState = 1
        initError = error

        val pending = pendingCallbacks
        if (pending != null) {
            pendingCallbacks = null
            for (callback in pending) {
                callback.onFailure(error)
            }
        }

        // Code 0 retries after 60 s and code 9 after 10 s. Any other code, such as 10, leaves the
        // failure in place.
        val delayInMillis = when (error.code) {
            0 -> 60_000
            9 -> 10_000
            else -> return
        }
        scheduleRetry(delayInMillis)
    }

    private fun notifyCallbacks(pending: ArrayList<InitCallback>) {
        for (callback in pending) {
            callback.onSuccess()
        }
    }

    fun scheduleRetry(delayInMillis: Int) {
        MainExecutor.postDelayed(delayInMillis) {
            // Does nothing when initError was already cleared, e.g. by a newer attempt. Only
            // MainAdAdapter adapters are started again here; for others, requestInit will return
            // this again on its next call.
            if (initError != null) {
                initError = null
                initState = 1
                if (AdsDebugConfig.settings.debugMode) Log.println(
                    Log.DEBUG, "CAS.AI", getLogTag() + ": Initialization Restored"
                )
                // Start reinitialization
                if (adapter is MainAdAdapter) {
                    initAdapter()
                }
            }
        }
    }
}
