/*
 * Adapts AdManager's shared rewarded loader to the AdSdkFactory interface by holding the four
 * dependencies and passing them on.
 */
package ru.garrimex.guitarsongs.ads

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.AdSdk
import ru.garrimex.guitarsongs.core.ads.AdSdkFactory
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.TimerFactory

class RewardedManagerFactory(
    private val gsContext: DeviceEnvironment,
    private val timerFactory: TimerFactory,
    private val appPreferences: Settings,
    private val analytics: AnalyticsLogger
) : AdSdkFactory {
    /**
     * Once the loader exists, each call returns that instance and these dependencies go unused.
     */
    override fun create(): AdSdk {
        return AdManager.getRewardedAd(
            gsContext,
            analytics,
            appPreferences,
            timerFactory
        )
    }
}
