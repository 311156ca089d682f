/*
 * Contract for an interstitial ad source; AdapterInterstitialFactory implements it for the CAS
 * network with one CasInterstitialAd per call.
 */
package ru.garrimex.guitarsongs.ads.interstitial

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdLoader2
import ru.garrimex.guitarsongs.core.utils.TimerFactory

interface InterstitialAdProvider {
    fun createInterstitialAd(env: DeviceEnvironment, timerFactory: TimerFactory): AdLoader2
    val adNetwork: AdNetwork
}
