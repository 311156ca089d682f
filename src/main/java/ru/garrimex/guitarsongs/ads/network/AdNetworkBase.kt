/*
 * Provides the shared initialization state machine for ad networks. Subclasses supply doInitialize
 * and call its onFinished callback. setTarget starts initialization, and when onFinished runs, the
 * network is marked initialized and every callback registered through initialize is notified.
 */
package ru.garrimex.guitarsongs.ads.network

import android.util.Log
import kotlin.time.Duration.Companion.seconds
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.utils.now
import ru.garrimex.guitarsongs.core.utils.timeSinceYearStart

abstract class AdNetworkBase : AdNetwork {
    private var initialized = false
    private var initializing = false
    private val listeners: MutableList<AdNetwork.InitCallback> = ArrayList()
    private var initStartTime = timeSinceYearStart()

    /**
     * Only registers the callback, ignoring duplicates, and does not start initialization;
     * setTarget does that.
     */
    override fun initialize(listener: AdNetwork.InitCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    protected abstract fun doInitialize(screen: NamedItem, onFinished: () -> Unit)

    override fun setTestMode(testMode: Boolean) {
    }

    override fun setTarget(screen: NamedItem) {
        // a started initialization is retried only after the timeout
        if (initialized || initializing && 
                initStartTime.elapsedNow() < timeout){
            return
        }
        Log.w(TAG, "$name initializeAsync")
        initializing = true
        initStartTime = now
        // If onFinished runs more than once, for example after a retry, listeners are notified
        // each time.
        doInitialize(screen) {
            initialized = true
            Log.w(TAG, "$name initializeAsync finished")
            for (listener in listeners) {
                listener.onInitialized(this)
            }
        }
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    companion object {
        private val TAG = "ADN"
        private val timeout = 30.seconds
    }
}
