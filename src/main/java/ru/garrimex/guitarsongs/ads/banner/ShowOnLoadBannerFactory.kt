/*
 * Creates a new YandexBannerAd on each call with secondUnit set to true, passing the constructor's
 * showOnLoad flag as useAppContext.
 */
package ru.garrimex.guitarsongs.ads.banner

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit

class ShowOnLoadBannerFactory(
    override val adNetwork: AdNetwork,
    private val showOnLoad: Boolean
) : BannerAdProvider {
    override fun createBannerAd(
        gsContext: DeviceEnvironment,
        gsScreen: NamedItem,
        adType: AdType
    ): AdUnit {
        // Apart from secondUnit, these are the same arguments that NoShowBannerFactory uses.
        return YandexBannerAd(
            gsContext = gsContext,
            gsScreen = gsScreen,
            provider = adNetwork.name,
            adType = adType,
            useAppContext = showOnLoad,
            secondUnit = true
        )
    }
}
