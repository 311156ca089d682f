/*
 * Returns a fresh PlaceholderBannerAdView on each call, whatever the arguments, though PageCache
 * still initializes this factory's adNetwork before it creates one.
 */
package ru.garrimex.guitarsongs.ads.banner

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit

class SimpleBannerFactory(
    override val adNetwork: AdNetwork
) : BannerAdProvider {
    override fun createBannerAd(
        gsContext: DeviceEnvironment,
        gsScreen: NamedItem,
        adType: AdType
    ): AdUnit {
        return PlaceholderBannerAdView()
    }
}
