/*
 * Parses a sync response. After checkResponse, the "t" value is reported to syncTimeParsed, then
 * each "rd" entry is parsed by SongParser into an Accord and passed to accordParsed. Any result
 * other than 65535 stops the loop and is returned. Success returns 65535, and any exception
 * returns 158.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.server.json2entity.SongParser
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

class SyncResponseParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseSyncResponse(
        jsonInput: String,
        syncTimeParsed: (Double) -> Unit,
        accordParsed: (Accord) -> Int,
    ): Int {
        return try {
            val jsonResult = JsonObject(jsonInput)
            val checkResult = checkResponse(jsonResult)
            if (checkResult != 65535) return checkResult
            val syncTime = jsonResult.getDouble("t")
            // The sync time is reported before any entry, so a later failure still leaves it
            // delivered.
            syncTimeParsed(syncTime)
            val recordingDataArray = jsonResult.getJsonArray("rd")
            for (i in 0 until recordingDataArray.length()) {
                val recordingData = recordingDataArray.getJsonObject(i)
                val song = SongParser.parseSong(recordingData, base64Coder)
                val songParsingResult = accordParsed(song)
                if (songParsingResult != 65535) return songParsingResult
            }
            65535
        }catch (e: Exception){
            158
        }
    }
}
