/*
 * Supplies an ad network with no banner, interstitial or rewarded providers.
 */
package ru.garrimex.guitarsongs.ads.network

import ru.garrimex.guitarsongs.ads.banner.BannerAdProvider
import ru.garrimex.guitarsongs.ads.interstitial.InterstitialAdProvider
import ru.garrimex.guitarsongs.ads.rewarded.RewardedAdProvider
import ru.garrimex.guitarsongs.core.NamedItem

class DummyAdNetwork : AdNetworkBase() {
    override val id = 'D';
    override val name = "dummy"
    override val banners: List<BannerAdProvider> = emptyList()
    override val interstitials: List<InterstitialAdProvider> = emptyList()
    override val rewarded: List<RewardedAdProvider> = emptyList()

    /**
     * onFinished is never called, so isInitialized stays false and no InitCallback fires. Each
     * setTarget more than 30 s after the last start calls this again.
     */
    override fun doInitialize(screen: NamedItem, onFinished: () -> Unit) {
    }
}
