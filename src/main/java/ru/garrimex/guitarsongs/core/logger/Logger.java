/*
 * A single log sink that takes a level, a message and a throwable, with the levels D, I, W and E
 * in that order.
 */
package ru.garrimex.guitarsongs.core.logger;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface Logger {
    void log(Logger.LogLevel level, String message, Throwable ex);

    enum LogLevel {
        D,
        I,
        W,
        E;

        private static final EnumEntries<Logger.LogLevel> entries = EnumEntriesKt.enumEntries(values());
    }
}
