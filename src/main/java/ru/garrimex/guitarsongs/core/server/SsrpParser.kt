/*
 * Only validates a reply's status: it parses the text, returns the checkResponse result when that
 * is not 65535, and 65535 otherwise. Any exception is logged to analytics under "SSRP" and mapped
 * to 167.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.io.json.JsonObject

/*
{
  "c": "200"
}
 */
class SsrpParser(
    analytics: AnalyticsLogger
) : BaseServerParser(analytics) {
    fun parseSsrp(jsonInput: String): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            return 65535
        } catch (e: Exception) {
            analytics.logException("SSRP", e)
            return 167
        }
    }
}
