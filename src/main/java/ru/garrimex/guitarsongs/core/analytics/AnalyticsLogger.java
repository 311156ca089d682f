/*
 * Contract for an analytics logger that attaches to a NamedItem host and exposes its underlying
 * Logger. It logs plain messages, category and action pairs, item events with details, and values
 * filed under one of the fixed AnalyticsCategory constants. setEnabled takes two flags, needSet
 * and value, and how they combine is left to each implementation.
 */
package ru.garrimex.guitarsongs.core.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import ru.garrimex.guitarsongs.core.logger.Logger;
import ru.garrimex.guitarsongs.core.NamedItem;

public interface AnalyticsLogger {
    void logMessage(String message);
    void attachTo(NamedItem host);
    void logEvent(String category, String action);
    void setEnabled(boolean needSet, boolean value);
    void logWithDetails(String category, String itemId, String details);
    void logCategory(AnalyticsCategory analyticsCategory, String name, String value);
    Logger getLogger();

    /**
     * Nine fixed categories accepted by logCategory; Warning has ordinal 0 and InAppPurchase has
     * ordinal 8, so inserting a constant shifts the ordinals of the constants after it.
     */
    enum AnalyticsCategory {
         Warning,
         Error,
         Billing,
         Usage,
         Prefs,
         Statistic,
         DbStructStat,
         AdsStat,
         InAppPurchase;

        private static final EnumEntries<AnalyticsCategory> $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
