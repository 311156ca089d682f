/*
 * Tracks whether the device has a network with internet capability and tells registered listeners
 * when that answer changes. A default-network callback adds networks to a concurrent set and
 * removes them from it. Each change recomputes one boolean over all tracked networks and posts it
 * to the main thread. There it is compared with the last value and passed on only when it differs.
 * Below API 24 no manager is obtained, nothing is registered, and connected stays null.
 */
package ru.garrimex.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

class NetworkMonitor(context: Context) : StateObservable {
    private val connectivityManager: ConnectivityManager? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getSystemService(ConnectivityManager::class.java)
        } else {
            null
        }
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A concurrent set, because callbacks add and remove entries while recomputeState may be
     * iterating over it.
     */
    private val activeNetworks = CopyOnWriteArraySet<Network>()
    /**
     * Null until the first state reaches the main thread; after that it holds the last value sent
     * to listeners.
     */
    var connected: Boolean? = null
        private set

    private val listeners = mutableListOf<StateObservable.StateListener>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Only a network that is not already tracked triggers a recompute.
            if (activeNetworks.add(network)) onNetworkChanged()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            onNetworkChanged()
        }

        override fun onLost(network: Network) {
            if (activeNetworks.remove(network)) onNetworkChanged()
        }
    }
    init {
        registerCallback()
    }

    private fun onNetworkChanged() {
        recomputeState()
    }

    private fun recomputeState() {
        val cm = connectivityManager ?: return
        var anyUsable = false
        for (n in activeNetworks) {
            // A network whose capabilities can no longer be read is skipped.
            val caps = cm.getNetworkCapabilities(n) ?: continue
            // Считаем, что "онлайн" = есть сеть с INTERNET.
            if (!anyUsable) {
                // Once any network reports INTERNET, the flag stays true; for example, networks
                // [no internet, internet] give true.
                anyUsable = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        dispatchState(anyUsable)
    }

    private fun dispatchState(value: Boolean) {
        // Posting moves the comparison and the listener calls onto the main looper.
        mainHandler.post { notifyListeners(value) }
    }

    private fun notifyListeners(value: Boolean) {
        // Identical results in a row are dropped, so listeners see only transitions; the first
        // result is always sent because connected starts as null.
        if (connected != value) {
            connected = value
            listeners.forEach { it.onStateChanged(value) }
        }
    }

    private fun registerCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Seeds the set with the current default network, so an initial state is computed
            // before any callback arrives.
            connectivityManager?.activeNetwork?.let { activeNetworks += it }
            recomputeState() // начальное вычисление состояния
            connectivityManager?.registerDefaultNetworkCallback(callback)
        }
    }

    override fun addListener(listener: StateObservable.StateListener) {
        // A listener added after a dispatch is not called until the state next changes; read
        // connected to get the current value.
        listeners += listener
    }
}
