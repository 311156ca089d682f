/*
 * Discards every log call, for places that need a Logger but no output.
 */
package ru.garrimex.guitarsongs.core.logger

class NullLogger : Logger{
    override fun log(level: Logger.LogLevel, message: String?, throwable: Throwable?) {
    }

}
