package ru.garrimex.guitarsongs.core.logger

fun Logger.info(message: String?) = log(Logger.LogLevel.I, message)


fun Logger.error(message: String?) = log(Logger.LogLevel.E, message)

/**
 * Same as error, but also passes the throwable along.
 */
fun Logger.errorWithThrowable(message: String?, e: Throwable?) = log(Logger.LogLevel.E, message, e)

//самый низкий уровень: информация для разработчика
fun Logger.debug(message: String?) = log(Logger.LogLevel.D, message)

/**
 * Debug-level entry. For example, ("theme", "dark") logs "usage: theme = dark".
 */
fun Logger.logUsage(param: String, value: String) = debug("usage: $param = $value")

//промежуточный уровень: информация для логов,возможные потери информации,нетипичные случаи
fun Logger.warn(message: String?) = log(Logger.LogLevel.W, message)

fun Logger.warnWithThrowable(message: String?, e: Throwable?) = log(Logger.LogLevel.W, message, e)
