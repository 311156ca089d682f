package ru.garrimex.guitarsongs.core.analytics

import java.util.concurrent.atomic.AtomicBoolean
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.info

/**
 * Implements AnalyticsLogger by writing each event to the local Logger and forwarding it to an
 * AnalyticsTracker backend. Two atomic flags, both changed only by setEnabled, control the backend
 * switches. Category, ad and screen events reach the backend only while the analytics flag is on
 * and debugMode is false. logEvent, logMessage and setIntCrashKey forward without checking either
 * flag.
 */
class AnalyticsTrackerImpl(
    gsContext: DeviceEnvironment,
    private val logger: Logger,
    private val analyticsSdk: AnalyticsTracker
) : AnalyticsLogger {

    override fun getLogger(): Logger = logger

    /**
     * Read once at construction from isPremium(). When it is true, forwarding of screen, ad and
     * category events stops, and setUserIds sends "Debug" for both ids.
     */
    private val debugMode: Boolean = gsContext.isPremium()
    private val appVersion: String = ""
    private val crashReportsEnabled = AtomicBoolean(false)
    private val analyticsEnabled = AtomicBoolean(false)

    override fun attachTo(screen: NamedItem) {
        logger.debug("screenShowed ${screen.name}")
        // The screen name goes through the backend's logError call.
        if (analyticsEnabled.get() && !debugMode) analyticsSdk.logError(screen.name)
    }

    override fun logEvent(key: String, strValue: String) {
        logger.info("setKeyForCrashReport $key - $strValue")
        analyticsSdk.setUserProperty(key, strValue)
    }

    override fun setEnabled(crashReportsEnabled: Boolean, analyticsEnabled: Boolean) {
        // Runs on every setEnabled call, before any flag changes.
        analyticsSdk.resetSession()
        // getAndSet returns the previous value, so collection is switched only when the flag
        // actually changes. Repeating the same value sends nothing to the backend.
        val wereEnabled = this.crashReportsEnabled.getAndSet(crashReportsEnabled)
        if (wereEnabled && !crashReportsEnabled) {
            analyticsSdk.setCollectionEnabled(false)
        } else if (!wereEnabled && crashReportsEnabled) {
            analyticsSdk.setCollectionEnabled(true)
        }
        val wereAnalyticsEnabled = this.analyticsEnabled.getAndSet(analyticsEnabled)
        if (wereAnalyticsEnabled && !analyticsEnabled) {
            // Switching analytics from on to off calls setDebugMode(false), and switching from off
            // to on calls setDebugMode(true).
            analyticsSdk.setDebugMode(false)
        } else if (!wereAnalyticsEnabled && analyticsEnabled) {
            analyticsSdk.setDebugMode(true)
        }
    }

    override fun logWithDetails(provider: String, type: String, label: String) {
        logger.info("adEvent $provider, $type, $label")
        if (analyticsEnabled.get() && !debugMode && !debugMode) {
            analyticsSdk.logPurchase(appVersion, type, provider, label)
        }
    }

    override fun logCategory(category: AnalyticsLogger.AnalyticsCategory, param: String, value: String) {
        val level = when (category) {
            AnalyticsLogger.AnalyticsCategory.Warning -> Logger.LogLevel.W
            AnalyticsLogger.AnalyticsCategory.Error -> Logger.LogLevel.E
            else -> Logger.LogLevel.D
        }
        logger.log(level, "Event: $category: $param = $value", null)
        if (analyticsEnabled.get() && !debugMode) {
            // The category name fills the backend's type slot, and param and value fill action and
            // label.
            analyticsSdk.logPurchase(appVersion, category.toString(), param, value)
        }
    }

    override fun logMessage(message: String) {
        analyticsSdk.logScreen(message)
    }

    fun setIntCrashKey(key: String, value: Int) {
        logger.info("setKeyForCrashReport $key - $value")
        analyticsSdk.logCount(key, value)
    }

    fun setUserIds(userIdForCrashlytics: String, userIdForAnalytics: String) {
        // The first id is passed to the backend for crash reports and the second for analytics.
        analyticsSdk.logEvent(
            if (debugMode) "Debug" else userIdForCrashlytics,
            if (debugMode) "Debug" else userIdForAnalytics
        )
    }
}
