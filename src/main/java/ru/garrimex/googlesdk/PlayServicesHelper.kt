/*
 * Handles Google Play services availability: it shows the platform error dialog, limits how often
 * that prompt appears, and updates the security provider. createErrorDialog stores the current
 * Unix time under LINK_GPS in Settings, and shouldShowPrompt reads that time back. Checking
 * shouldShowPrompt before calling createErrorDialog therefore limits the dialog to once a day
 * while the services are unavailable. installSecurityProvider only logs its failures and lets the
 * app go on.
 */
package ru.garrimex.googlesdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.warnWithThrowable
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.currentUnixTime

object PlayServicesHelper {
    /**
     * Passed to getErrorDialog; the activity receives it as the request code when the dialog's
     * resolution returns.
     */
    private const val REQUEST_CODE_GOOGLE_PLAY_SERVICES = 12345
    private const val LINK_GPS = "gps"
    private const val ONE_DAY_SECONDS = 86400

    fun createErrorDialog(activity: Activity, appPreferences: Settings): Dialog {
        // The time is recorded before the dialog is built, so the one-day quiet period starts even
        // if building the dialog fails.
        appPreferences.setBillingLanguageServiceDialogDate(LINK_GPS, currentUnixTime())
        // Uses the current status code; getErrorDialog gives null for a status that has no dialog,
        // such as SUCCESS, and the assertion then throws.
        return GoogleApiAvailability.getInstance().getErrorDialog(
            activity,
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity),
            REQUEST_CODE_GOOGLE_PLAY_SERVICES,
        )!!
    }

    // No prompt within a day after the error dialog was last shown
    fun shouldShowPrompt(context: Context, appPreferences: Settings): Boolean {
        val time = appPreferences.getBillingLanguageServiceDialogDate(LINK_GPS)
        // This is the number of seconds since the dialog was last shown.
        val lastTime = currentUnixTime() - time
        return when {
            // For example, with a dialog shown at 1000 and the time now 50000, 49000 is under a
            // day and the result is false; at 90000 the elapsed 89000 passes the check. A value of
            // zero or less, such as a stored time in the future, is also let through.
            lastTime <= 0 || lastTime >= ONE_DAY_SECONDS -> {
                // Prompts only when Play services do not report SUCCESS.
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS
            }
            else -> false
        }
    }

    fun installSecurityProvider(context: Context, analytics: AnalyticsLogger) {
        try {
            // Runs synchronously and updates the platform security provider through Play services
            // when needed.
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            // A repairable failure is logged as a warning and sent to analytics with its stack
            // trace; it does not propagate.
            analytics.logger.warnWithThrowable(
                "Google Play Services is not installed, up-to-date, or enabled",
                e,
            )
            analytics.logCategory(AnalyticsLogger.AnalyticsCategory.Warning, e.stackTraceToString(), e.toString())
        } catch (e: GooglePlayServicesNotAvailableException) {
            // When the services are not available at all, the failure is handled the same way, and
            // the caller continues normally.
            analytics.logger.warnWithThrowable("Google Play Services not available.", e)
            analytics.logCategory(AnalyticsLogger.AnalyticsCategory.Warning, e.stackTraceToString(), e.toString())
        }
    }
}
