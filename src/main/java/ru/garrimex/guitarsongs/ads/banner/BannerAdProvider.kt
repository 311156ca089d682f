/*
 * Contract for a source of banner ads, tied to the network that adNetwork returns.
 */
package ru.garrimex.guitarsongs.ads.banner

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit

interface BannerAdProvider {
    /**
     * Returns a banner AdUnit of the requested adType.
     */
    fun createBannerAd(env: DeviceEnvironment, payHelper: NamedItem, adType: AdType): AdUnit
    val adNetwork: AdNetwork
}
