/*
 * Describes one ad network: it is started with initialize, reports itself through InitCallback
 * when ready, and then offers its interstitial, rewarded and banner providers, with isInitialized
 * telling whether that point was reached.
 */
package ru.garrimex.guitarsongs.ads.network

import ru.garrimex.guitarsongs.ads.banner.BannerAdProvider
import ru.garrimex.guitarsongs.ads.interstitial.InterstitialAdProvider
import ru.garrimex.guitarsongs.ads.rewarded.RewardedAdProvider
import ru.garrimex.guitarsongs.core.NamedItem

interface AdNetwork {
    val name: String

    fun initialize(callback: InitCallback)
    val id: Char

    interface InitCallback {
        fun onInitialized(network: AdNetwork)
    }

    /**
     * One list of providers per ad format.
     */
    val interstitials: List<InterstitialAdProvider>

    val rewarded: List<RewardedAdProvider>

    val banners: List<BannerAdProvider>

    fun setTarget(payHelper: NamedItem)

    fun isInitialized(): Boolean

    fun setTestMode(testMode: Boolean)
}
