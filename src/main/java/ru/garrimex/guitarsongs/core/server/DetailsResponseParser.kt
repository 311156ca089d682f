/*
 * Parses a details reply into a GsFeature through SettingsParser and a GsNews through TrackParser.
 * Both are read from the same top-level object once checkResponse passes, and they are exposed as
 * read-only properties.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.GsFeature
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.server.json2entity.SettingsParser
import ru.garrimex.guitarsongs.core.server.json2entity.TrackParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal class DetailsResponseParser(private val base64Coder: TextCodec, analytics: AnalyticsLogger) : BaseServerParser(analytics) {
    var details: GsFeature? = null
        private set
    var summary: GsNews? = null
        private set

    fun parseDetails(jsonString: String): Int {
        return try {
            val responseJson = JsonObject(jsonString)
            val checkResult = checkResponse(responseJson)
            if (checkResult != 65535) return checkResult
            // The two fields are assigned one after the other, so if TrackParser throws after
            // SettingsParser succeeded, details holds the new value while summary keeps the
            // previous one.
            details = SettingsParser.parseSettings(responseJson)
            summary = TrackParser.parseTrack(responseJson, base64Coder)
            65535
        } catch (e: JsonException) {
            147
        }
    }

}
