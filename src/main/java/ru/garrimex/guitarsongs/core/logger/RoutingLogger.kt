/*
 * Sends errors to both the error logger and the default logger, and every other level only to the
 * default; either target may be null, which drops those messages.
 */
package ru.garrimex.guitarsongs.core.logger

class RoutingLogger(): Logger {
    private var defaultLogger: Logger? = null
    private var errorLogger: Logger? = null

    override fun log(
        level: Logger.LogLevel,
        message: String?,
        throwable: Throwable?,
    ) {
        if (level == Logger.LogLevel.E) {
            errorLogger?.log(level, message, throwable)
        }
        defaultLogger?.log(level, message, throwable)
    }

    fun setErrorLogger(logger: Logger?) {
        errorLogger = logger
    }

    fun setDefaultLogger(logger: Logger?) {
        defaultLogger = logger
    }
}
