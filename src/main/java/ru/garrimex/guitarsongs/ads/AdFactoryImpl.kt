/*
 * Implements AdFactory by forwarding each banner request to AdManager.getBannerAd, together with
 * the stored environment, analytics logger and timer factory.
 */
package ru.garrimex.guitarsongs.ads

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdBanner
import ru.garrimex.guitarsongs.core.ads.AdFactory
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.utils.TimerFactory

class AdFactoryImpl(private val gsContext: DeviceEnvironment,
                private val timerFactory: TimerFactory,
                private val analytics: AnalyticsLogger) : AdFactory {
    override fun createBanner(adType: AdType, keywords: String): AdBanner {
        // The arguments go in a different order from the constructor, with analytics passed before
        // timerFactory.
        return AdManager.getBannerAd(gsContext, analytics, timerFactory, adType, keywords)
    }
}
