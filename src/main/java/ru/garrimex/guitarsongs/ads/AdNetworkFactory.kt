/*
 * Builds the list of ad networks, always two: a CleverAdsNetwork that uses the environment and
 * analytics, then a YandexAdNetwork that uses analytics and settings.
 */
package ru.garrimex.guitarsongs.ads

import ru.garrimex.guitarsongs.ads.network.AdNetworkBase
import ru.garrimex.guitarsongs.ads.network.CleverAdsNetwork
import ru.garrimex.guitarsongs.ads.network.YandexAdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.Settings

object AdNetworkFactory {

    /**
     * Each call creates new network instances, in the order listed here.
     */
    fun createAdNetworks(gsContext: DeviceEnvironment, analytics: AnalyticsLogger,
    preferences: Settings): List<AdNetworkBase> = listOf(
    		CleverAdsNetwork(gsContext, analytics),
    		YandexAdNetwork(analytics, preferences)
    )
}
