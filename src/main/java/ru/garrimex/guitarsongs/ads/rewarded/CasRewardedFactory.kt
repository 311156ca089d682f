/*
 * Builds a new CasRewardedAd for the rewarded rotation on each call, using the network's
 * packageName as the ad id and its name as the provider label.
 */
package ru.garrimex.guitarsongs.ads.rewarded

import ru.garrimex.guitarsongs.ads.network.CleverAdsNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdNetwork
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.utils.TimerFactory

class CasRewardedFactory(override val adNetwork: CleverAdsNetwork, private val analytics: AnalyticsLogger) : RewardedAdProvider{
    override fun createRewardedAd(gsContext: DeviceEnvironment, timerFactory: TimerFactory): AdNetwork {
        // gsContext and timerFactory go unused here, so every ad from this factory is bound to the
        // same id.
        return CasRewardedAd(adNetwork.packageName, analytics, adNetwork.name)
    }
}
