/*
 * Creates a new CasBannerAdView for each request, tied to the given screen and to this factory's
 * network.
 */
package ru.garrimex.guitarsongs.ads.banner

import ru.garrimex.guitarsongs.ads.network.CleverAdsNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger

class CasBannerFactory(
    override val adNetwork: CleverAdsNetwork,
    private val analytics: AnalyticsLogger
) : BannerAdProvider {
    override fun createBannerAd(
        gsContext: DeviceEnvironment,
        gsScreen: NamedItem,
        adType: AdType
    ): AdUnit {
        // The network's packageName serves as the CAS id, and its name becomes the provider label
        // used in analytics.
        return CasBannerAdView(
            gsScreen = gsScreen,
            analytics = analytics,
            casId = adNetwork.packageName,
            provider = adNetwork.name,
            adType = adType,
        )
    }
}
