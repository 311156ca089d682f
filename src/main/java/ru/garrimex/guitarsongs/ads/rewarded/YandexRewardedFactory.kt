/*
 * Creates a new YandexRewardedAd on each call for the rewarded rotation, labelled with the
 * network's name.
 */
package ru.garrimex.guitarsongs.ads.rewarded

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdNetwork
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.utils.TimerFactory

class YandexRewardedFactory(override val adNetwork: ru.garrimex.guitarsongs.ads.network.AdNetwork, private val analytics: AnalyticsLogger) : RewardedAdProvider {
    override fun createRewardedAd(gsContext: DeviceEnvironment, timerFactory: TimerFactory): AdNetwork {
        // timerFactory goes unused here, and gsContext picks the ad unit inside YandexRewardedAd.
        return YandexRewardedAd(gsContext, analytics, adNetwork.name)
    }
}
