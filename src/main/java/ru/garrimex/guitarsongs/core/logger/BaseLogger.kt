/*
 * Gives subclasses a formatter that turns a level, thread id and message into one timestamped,
 * newline-terminated log line.
 */
package ru.garrimex.guitarsongs.core.logger

import ru.garrimex.platform.TimeStamp

abstract class BaseLogger : Logger {
    private val clock = TimeStamp()

    protected fun format(
        level: Logger.LogLevel,
        threadId: String,
        message: String?,
    ): String {
        clock.refresh()
        return "${clock.fullTimestamp} $level $threadId: $message\n"
    }

}
