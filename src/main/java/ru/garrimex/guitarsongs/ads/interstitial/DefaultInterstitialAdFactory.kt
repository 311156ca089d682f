/*
 * Builds interstitial ads for the network it was given. Every call returns a new
 * YandexInterstitialAd bound to the passed device environment, with the network's name as its
 * provider string.
 */
package ru.garrimex.guitarsongs.ads.interstitial

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdLoader2
import ru.garrimex.guitarsongs.core.utils.TimerFactory

class DefaultInterstitialAdFactory(override val adNetwork: AdNetwork) : InterstitialAdProvider {

    override fun createInterstitialAd(gsContext: DeviceEnvironment, timerFactory: TimerFactory): AdLoader2 {
        return YandexInterstitialAd(gsContext, adNetwork.name)
    }
}
