package ru.garrimex.guitarsongs.core.logger

fun Logger.info(message: String?) = log(Logger.LogLevel.I, message, null)


fun Logger.error(message: String?) = log(Logger.LogLevel.E, message, null)

/**
 * Same as error, but also passes the throwable along.
 */
fun Logger.errorWithThrowable(message: String?, e: Throwable?) = log(Logger.LogLevel.E, message, e)

//самый низкий уровень: информация для разработчика
fun Logger.debug(message: String?) = log(Logger.LogLevel.D, message, null)

/**
 * Debug-level entry. For example, ("theme", "dark") logs "usage: theme = dark".
 */
fun Logger.logUsage(param: String, value: String) = debug("usage: $param = $value")

//промежуточный уровень: информация для логов,возможные потери информации,нетипичные случаи
fun Logger.warn(message: String?) = log(Logger.LogLevel.W, message, null)

fun Logger.warnWithThrowable(message: String?, e: Throwable?) = log(Logger.LogLevel.W, message, e)

// The same functions for callers that pass the logger as the first argument.
@JvmName("infoTo") fun info(logger: Logger, message: String?) = logger.info(message)
@JvmName("errorTo") fun error(logger: Logger, message: String?) = logger.error(message)
@JvmName("errorWithThrowableTo") fun errorWithThrowable(logger: Logger, message: String?, e: Throwable?) = logger.errorWithThrowable(message, e)
@JvmName("debugTo") fun debug(logger: Logger, message: String?) = logger.debug(message)
@JvmName("logUsageTo") fun logUsage(logger: Logger, param: String, value: String) = logger.logUsage(param, value)
@JvmName("warnTo") fun warn(logger: Logger, message: String?) = logger.warn(message)
