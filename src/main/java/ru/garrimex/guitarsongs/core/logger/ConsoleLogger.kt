/*
 * Forwards each log call to the platform AppLogger, choosing the method that matches the level. It
 * does not use the inherited format, so no timestamp or thread id is added.
 */
package ru.garrimex.guitarsongs.core.logger

import ru.garrimex.platform.AppLogger

class ConsoleLogger() : BaseLogger() {
     private val logcat = AppLogger()

     override fun log(
          level: Logger.LogLevel,
          message: String?,
          throwable: Throwable?,
     ) {
          when (level) {
               Logger.LogLevel.D -> {
                    logcat.logDebug(message)
               }

               Logger.LogLevel.I -> {
                    logcat.logInfo(message)
               }

               // Only warnings and errors print the throwable's stack trace, as a second entry at
               // the same level; debug and info drop it.
               Logger.LogLevel.W -> {
                    logcat.logWarn(message)
                    throwable?.let {
                         logcat.logWarn(it.stackTraceToString())
                    }
               }

               Logger.LogLevel.E -> {
                    logcat.logError(message)
                    throwable?.let {
                         logcat.logError(it.stackTraceToString())
                    }
               }
          }
     }

}
