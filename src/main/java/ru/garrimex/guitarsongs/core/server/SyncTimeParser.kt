/*
 * Extracts a server time from the "m" field as a Long and passes it to syncTimeParsed once
 * checkResponse has accepted the reply. The callback returns nothing, so it cannot stop or change
 * the result. JsonException maps to 169 and ErrorCodeException to 170.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject

class SyncTimeParser(
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseSyncTime(
        jsonInput: String,
        syncTimeParsed: (serverTime: Long) -> Unit
    ): Int {
        //{"c":"200","m":"2024-02-03T12:35:05.400262Z"}
        //{"c": "200","m": "2024-02-03T16:38:44.838970"}
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            val serverTime = parentObject.getLong("m")
            syncTimeParsed(serverTime)
            return 65535
        } catch (e: JsonException) {
            return 169
        } catch (e: ErrorCodeException) {
            return 170
        }
    }
}
