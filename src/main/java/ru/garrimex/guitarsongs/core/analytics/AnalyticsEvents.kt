/*
 * Adds shorthand methods to AnalyticsLogger. The ad helpers pass provider, type and a fixed action
 * label to logWithDetails, and error text goes inside the label's parentheses. The other helpers
 * pick an AnalyticsCategory and hand their two strings to logCategory. logException also writes
 * the throwable to the local logger.
 */
package ru.garrimex.guitarsongs.core.analytics

import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.utils.currentUnixTime

// Extension helpers for AnalyticsLogger
fun AnalyticsLogger.logAdClick(provider: String, type: String) {
    logWithDetails(provider, type, "click")
}

fun AnalyticsLogger.logAdDismissed(provider: String, type: String) {
    logWithDetails(provider, type, "dismissed")
}

fun AnalyticsLogger.logAdLoadFailed(provider: String, type: String, error: String) {
    // For example, the error "timeout" gives the label "load_failed(timeout)".
    logWithDetails(provider, type, "load_failed($error)")
}

fun AnalyticsLogger.logAdShowFailed(provider: String, type: String, error: String) {
    logWithDetails(provider, type, "show_failed($error)")
}

fun AnalyticsLogger.logAdReady(provider: String, type: String) {
    logWithDetails(provider, type, "ready")
}

fun AnalyticsLogger.logAdRequest(provider: String, type: String) {
    logWithDetails(provider, type, "rewuest")
}

fun AnalyticsLogger.logAdShowing(provider: String, type: String) {
    logWithDetails(provider, type, "showing")
}

fun AnalyticsLogger.logAdShown(provider: String, type: String) {
    logWithDetails(provider, type, "shown")
}

fun AnalyticsLogger.logDbStructStat(statistic: String, text: String) {
    // The statistic name becomes the param and the text becomes the value.
    logCategory(AnalyticsLogger.AnalyticsCategory.DbStructStat, statistic, text)
}

fun AnalyticsLogger.logException(methodName: String, e: Exception) {
    // The full throwable with its stack goes to the local log, but only e.toString() goes through
    // the Error category.
    logger.errorWithThrowable("EE: $methodName", e)
    logError(methodName, e.toString())
}

fun AnalyticsLogger.logError(methodName: String, text: String) {
    logCategory(AnalyticsLogger.AnalyticsCategory.Error, methodName, text)
}

fun AnalyticsLogger.logPref(prefName: String, value: String) {
    logCategory(AnalyticsLogger.AnalyticsCategory.Prefs, prefName, value)
}

// Logs the number of whole days elapsed since switchOnTime (unix seconds).
fun AnalyticsLogger.logInAppPurchaseDays(feature: String, switchOnTime: Int) {
    val currentTime = currentUnixTime()
    // Dividing by 60, 60 and 24 in turn turns 90000 elapsed seconds into 1500, then 25, then 1
    // day.
    val days = (currentTime - switchOnTime) / 60 / 60 / 24
    logCategory(AnalyticsLogger.AnalyticsCategory.InAppPurchase, feature, "days = $days")
}

fun AnalyticsLogger.logStatistic(statistic: String, text: String) {
    logCategory(AnalyticsLogger.AnalyticsCategory.Statistic, statistic, text)
}

fun AnalyticsLogger.logUsage(param: String, value: String) {
    logCategory(AnalyticsLogger.AnalyticsCategory.Usage, param, value)
}

fun AnalyticsLogger.logWarning(message: String, trace: String) {
    logCategory(AnalyticsLogger.AnalyticsCategory.Warning, message, trace)
}
