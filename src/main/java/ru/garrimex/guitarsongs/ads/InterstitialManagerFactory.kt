/*
 * Adapts AdManager's shared interstitial loader to the InterstitialAdFactory interface by holding
 * the four dependencies and passing them on.
 */
package ru.garrimex.guitarsongs.ads

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.ads.InterstitialAd2
import ru.garrimex.guitarsongs.core.ads.InterstitialAdFactory
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.TimerFactory

class InterstitialManagerFactory(
    private val gsContext: DeviceEnvironment,
    private val timerFactory: TimerFactory,
    private val appPreferences: Settings,
    private val analytics: AnalyticsLogger
) : InterstitialAdFactory {
    /**
     * After the first loader exists, every call returns that same instance, and this factory's
     * dependencies are not used.
     */
    override fun create(): InterstitialAd2 {
        return AdManager.getInterstitialAd(
            gsContext,
            analytics,
            appPreferences,
            timerFactory
        )
    }
}
