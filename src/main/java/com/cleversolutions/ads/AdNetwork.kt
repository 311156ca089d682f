package com.cleversolutions.ads

import java.util.Locale

/**
 * Names of the mediated networks by their id. Id 32 is a custom network, named by its source.
 */
object AdNetwork {
    const val CUSTOM = 32

    private val names = arrayOf(
        "Google", "Vungle", "", "Chartboost", "UnityAds", "AppLovin", "SuperAwesome", "StartApp",
        "", "Facebook", "InMobi", "Inneractive", "MyTarget", "", "IronSource", "Yandex", "HyprMX",
        "", "Smaato", "BigoAds", "Ogury", "Madex", "", "Mintegral", "Pangle", "YsoNetwork", "", "",
        "", "Verve", "GoogleAdManager"
    )

    @JvmStatic
    fun getName(network: Int): String =
        names.getOrNull(network)?.ifEmpty { null } ?: network.toString()

    @JvmStatic
    fun nameOf(network: Int): String = getName(network)

    @JvmStatic
    fun formatName(network: Int): String = getName(network)

    /** The id of a network name, ignoring case; unknown names give CUSTOM. */
    @JvmStatic
    fun parse(name: String): Int {
        val index = names.indexOfFirst {
            it.isNotEmpty() && it.lowercase(Locale.ENGLISH) == name.lowercase(Locale.ENGLISH)
        }
        return if (index < 0) CUSTOM else index
    }
}

typealias AdFormatNames = AdNetwork
typealias AdNetworkNames = AdNetwork
typealias AdSource = AdNetwork
