package ru.garrimex.guitarsongs.ads.interstitial

import ru.garrimex.guitarsongs.ads.network.CleverAdsNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdLoader2
import ru.garrimex.guitarsongs.core.utils.TimerFactory

/**
 * The CAS network's interstitials: each call builds a new ad of the network's CAS ID (its
 * packageName), tagged with the network's name as its provider.
 */
class AdapterInterstitialFactory(override val adNetwork: CleverAdsNetwork) : InterstitialAdProvider {

    override fun createInterstitialAd(gsContext: DeviceEnvironment, timerFactory: TimerFactory): AdLoader2 {
        return CasInterstitialAd(adNetwork.packageName, adNetwork.name)
    }
}
