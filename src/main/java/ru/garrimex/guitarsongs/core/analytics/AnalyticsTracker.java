/*
 * Contract for an analytics tracker that logs events, counts, screen views, errors, and purchases
 * with value, currency and location. It also sets user properties, resets the session and toggles
 * data collection and debug mode.
 */
package ru.garrimex.guitarsongs.core.analytics;

public interface AnalyticsTracker {
    void logEvent(String category, String action);
    void logCount(String label, int value);
    void resetSession();
    void setUserProperty(String key, String value);
    void logScreen(String screenName);
    void logPurchase(String itemId, String value, String currency, String location);
    void setCollectionEnabled(boolean enabled);
    void logError(String orientation);
    void setDebugMode(boolean debugEnabled);
}
