/*
 * Implements AnalyticsTracker on top of Firebase Crashlytics and Analytics. resetSession
 * initializes FirebaseApp once. Until then, the Crashlytics key, log and user-id calls return
 * without doing anything, while event logging and collection switches call the SDKs directly. Each
 * analytics event is built by filling a fresh Bundle through a lambda. Construction also installs
 * a crash handler that logs uncaught exceptions locally.
 */
package ru.garrimex.guitarsongs.core.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.atomic.AtomicBoolean
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable

internal class FirebaseAnalyticsBackend(
    private val context: Context,
    private val logger: Logger
) : AnalyticsTracker {

    init {
        // The current handler is captured before it is replaced, so it still runs after the local
        // log. If there was none, handling stops at the log.
        val existingHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            logger.errorWithThrowable("Crash on thread $t", e)
            existingHandler?.uncaughtException(t, e)
        }
    }

    /**
     * lazy delays getInstance until first use.
     */
    private val crashlytics by lazy { FirebaseCrashlytics.getInstance() }
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }
    private val initialized = AtomicBoolean(false)

    override fun resetSession() {
        // compareAndSet lets only the first caller initialize, even when calls come from several
        // threads.
        if (initialized.compareAndSet(false, true)) {
            FirebaseApp.initializeApp(context)
        }
    }

    override fun setUserProperty(key: String, strValue: String) {
        if (!initialized.get()) return
        crashlytics.setCustomKey(key, strValue)
    }

    override fun logScreen(message: String) {
        if (!initialized.get()) return
        crashlytics.log(message)
    }

    override fun logPurchase(appVersion: String, type: String, action: String, label: String) {
        // The type becomes the event name, and the bundle holds version, action and label.
        logEvent(firebaseAnalytics, type) { bundle ->
            putVersionActionLabel(appVersion, action, label, bundle)
        }
    }

    override fun setCollectionEnabled(enabled: Boolean) {
        crashlytics.setCrashlyticsCollectionEnabled(enabled)
        if (enabled) {
            // Enabling sends reports queued while collection was off, and disabling deletes them.
            crashlytics.sendUnsentReports()
        } else {
            crashlytics.deleteUnsentReports()
        }
    }

    override fun logError(name: String) {
        // Sends a standard SCREEN_VIEW event with the name as SCREEN_NAME.
        logEvent(firebaseAnalytics, FirebaseAnalytics.Event.SCREEN_VIEW) { bundle ->
            putScreenName(name, bundle)
        }
    }

    override fun setDebugMode(isDebug: Boolean) {
        if (isDebug) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)
            // Turning collection off also resets the analytics data already collected.
            firebaseAnalytics.resetAnalyticsData()
        }
    }

    override fun logEvent(userIdForCrashlytics: String, userIdForAnalytics: String) {
        if (!initialized.get()) return
        crashlytics.setUserId(userIdForCrashlytics)
        firebaseAnalytics.setUserId(userIdForAnalytics)
    }

    override fun logCount(key: String, count: Int) {
        if (!initialized.get()) return
        crashlytics.setCustomKey(key, count)
    }

    /**
     * Creates a new Bundle for each event, lets addParams fill it, then logs it under eventName.
     */
    private fun logEvent(analytics: FirebaseAnalytics, eventName: String, addParams: (Bundle) -> Unit) {
        val bundle = Bundle()
        addParams(bundle)
        analytics.logEvent(eventName, bundle)
    }

    private fun putVersionActionLabel(version: String, action: String, label: String, bundle: Bundle) {
        bundle.putString("version", version)
        bundle.putString("action", action)
        bundle.putString("label", label)
    }

    private fun putScreenName(name: String, bundle: Bundle) {
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
    }
}
