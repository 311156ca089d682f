/*
 * Contract for a rewarded ad source.
 */
package ru.garrimex.guitarsongs.ads.rewarded

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdNetwork as RewardedAd
import ru.garrimex.guitarsongs.core.utils.TimerFactory

interface RewardedAdProvider {
    /**
     * RewardedAd is an import alias of core.ads.AdNetwork, not the adNetwork property's type.
     */
    fun createRewardedAd(ctx: DeviceEnvironment, timerFactory: TimerFactory): RewardedAd
    val adNetwork: AdNetwork
}
