/*
 * Parses a song-list response. Each object in the "a" array becomes a SyncRecord through TabParser
 * and is handed to the observer, which returns 65535 to continue or any other code to stop, and
 * that code is returned.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.SyncRecord
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.server.json2entity.TabParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject

class SongListResponseParser(
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseSongList(
        jsonInput: String,
        observer: (SyncRecord) -> Int,
    ): Int {
        return try {
            val jsonResult = JsonObject(jsonInput)
            val checkResult = checkResponse(jsonResult)
            if (checkResult != 65535) return checkResult
            val tabsArray = jsonResult.getJsonArray("a")
            for (i in 0 until tabsArray.length()) {
                val songObject = tabsArray.getJsonObject(i)
                observer(TabParser.parseTab(songObject)).let {
                    if (it != 65535) return it
                }
            }
            65535
        } catch (e: JsonException) {
            134
        } catch (e: ErrorCodeException) {
            116
        }
    }
}
