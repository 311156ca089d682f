/*
 * Reads the "g" and "m" pairs from the "s" array, wrapping "g" in Guid and reading "m" as a Long,
 * and reports each pair to the observer. After checkResponse accepts the reply, an observer result
 * other than 65535 stops the walk and is returned. JSON failures are logged and mapped to 134 and
 * ErrorCodeException to 116; other exceptions reach the caller.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject

/**
 * {
 * "c":"200",
 * "s":[
 * {"g":"1","m":"080200"
 * },
 * {"g":"2","m":"080200"
 * },
 * {"g":"3","m":"080200"
 * }
 * ]
 * }
 */
class OwnParser(
    analytics: AnalyticsLogger
) : BaseServerParser(analytics) {
    fun parseOwn(
        jsonInput: String,
        observer: (guid: Guid, millis: Long) -> Int
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            val jsonArray = parentObject.getJsonArray("s")
            for (i in 0 until jsonArray.length()) {
                val ximObject = jsonArray.getJsonObject(i)
                // Guid is built from the raw "g" string; unlike the parsers that take base64Coder,
                // nothing normalizes it first.
                val guid = Guid(ximObject.getString("g"))
                val value = ximObject.getLong("m")
                val errorCode = observer(guid, value)
                if (errorCode != 65535) {
                    return errorCode
                }
            }
            return 65535
        } catch (e: JsonException) {
            errorWithThrowable(logger, "Can't parse own", e)
            return 134
        } catch (e: ErrorCodeException) {
            errorWithThrowable(logger, "Can't parse own", e)
            return 116
        }
    }
}
