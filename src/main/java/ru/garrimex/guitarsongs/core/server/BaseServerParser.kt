/*
 * Shared base for server response parsers that gives them analytics, a lazily fetched logger and
 * the envelope check on "res" and "v". The check accepts only "ok" with v equal to 16, and
 * otherwise returns a code.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.io.json.JsonObject

abstract class BaseServerParser(
    protected val analytics: AnalyticsLogger,
) {
    protected val logger by lazy {
        analytics.logger
    }

    // Returns 65535 when the response is valid, otherwise an error code
    protected fun checkResponse(jsonResult: JsonObject): Int =
        when (jsonResult.getString("res")) {
            "ok" -> {
                if (jsonResult.getInt("v") == 16) {
                    65535
                } else {
                    3
                }
            }
            "error" -> {
                val errorCode = jsonResult.getInt("code")
                logger.info("asdf error = $errorCode")
                // For example, code 20 passes through, while 21 or 2 becomes 154.
                if (errorCode in 3 until 21) {
                    errorCode
                } else {
                    154
                }
            }
            else -> 126
        }
}
