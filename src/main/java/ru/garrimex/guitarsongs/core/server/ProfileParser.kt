/*
 * Parses a single recording summary from the "d" object of a reply and stores it in result, rather
 * than handing it to a callback.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.server.json2entity.RecordingSummaryParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

class ProfileParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    /**
     * Holds the Song from the last successful parseProfile; it keeps its earlier value when the
     * status check fails or a JsonException occurs, so read it only after a 65535 return.
     */
    var result: Song? = null
        private set

    fun parseProfile(jsonInput: String): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }
            val recObject = parentObject.getJsonObject("d")
            result = RecordingSummaryParser.parseRecordingSummary(recObject, base64Coder)
            return 65535
        } catch (e: JsonException) {
            return 153
        }
    }
}
