/*
 * Global access point to the app-wide services held in Koin. Each getter returns a field filled
 * lazily by inject(). Koin therefore has to be started with definitions for these types before any
 * getter runs, or the first read fails.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.logger.RoutingLogger
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.utils.GraphicsCache
import ru.garrimex.guitarsongs.core.utils.Localizer

object AppServices : KoinComponent {
    fun getModel(): AppSettings {
        return _model
    }

    fun getEnvironment(): DeviceEnvironment {
        return _environment
    }

    fun getStorage(): Localizer {
        return _storage
    }

    fun getLogger(): RoutingLogger {
        return _logger
    }

    fun getAnalytics(): AnalyticsTrackerImpl {
        return _analytics
    }

    fun getTheme(): ThemeProvider {
        return _theme
    }

    /**
     * inject() resolves on the first read of each property and then keeps that instance, so
     * nothing is looked up when the object is created.
     */
    private val _environment: DeviceEnvironment by inject()
    private val _model: AppSettings by inject()
    private val _storage: Localizer by inject()
    private val _logger: RoutingLogger by inject()
    private val _utils: GraphicsCache by inject()
    private val _analytics: AnalyticsTrackerImpl by inject()
    private val _theme: ThemeProvider by inject()
}
