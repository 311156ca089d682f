package ru.garrimex.guitarsongs.ads.network

import ru.garrimex.guitarsongs.core.NamedItem

/**
 * One ad network. getId() gives it a single-char key, and the three list getters return what it
 * offers per ad format.
 */
interface AdNetwork {
    val name: String

    /**
     * The result of start-up comes back through InitCallback, not a return value. isInitialized()
     * reports the current state.
     */
    fun initialize(callback: InitCallback)
    val id: Char

    /**
     * Receives the network itself, so one callback instance can serve several networks.
     */
    interface InitCallback {
        fun onInitialized(network: AdNetwork)
    }

    /**
     * These lists are raw Lists, so their elements come out as Object and callers must cast.
     */
    val interstitials: List<*>

    val rewarded: List<*>

    val banners: List<*>

    fun setTarget(payHelper: NamedItem)

    fun isInitialized(): Boolean

    fun setTestMode(testMode: Boolean)
}
