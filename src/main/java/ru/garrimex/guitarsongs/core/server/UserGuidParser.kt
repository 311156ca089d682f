/*
 * Reads the optional "ni" string once checkResponse accepts the reply and passes it to the
 * callback only when it is non-empty; a missing or empty "ni" still returns 65535 with no call.
 * Exceptions are logged to analytics under "UGSP" and mapped to 167, the same code SsrpParser
 * uses.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.io.json.JsonObject

/**
 * {
 * "c": "200",
 * "ni": ""
 * }
 */
class UserGuidParser(
    analytics: AnalyticsLogger
) : BaseServerParser(analytics) {
    fun parseUserGuid(
        jsonInput: String,
        parseUserGuid: (userGuid: String) -> Unit
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            val nickname = parentObject.optString("ni", "")
            if (nickname.isNotEmpty()) {
                parseUserGuid(nickname)
            }
            return 65535
        } catch (e: Exception) {
            analytics.logException("UGSP", e)
            return 167
        }
    }
}
