/*
 * Turns a reply whose "nl" array holds named entries into GsNamedItem values through
 * FavoriteParser and passes each to the callback in array order once checkResponse accepts the
 * reply. A callback result other than 65535 aborts the walk and is returned, and an empty "nl"
 * yields 65535 with no callback calls. Any exception thrown while parsing or inside the callback
 * is reported only as 160, with nothing logged.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.GsNamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.server.json2entity.FavoriteParser
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

/**
format Nick
{
  "c":"200",
  "nl":[
    {
      "id":"0",
      "n":"..."
    }
  ]
}
 */
class NicknameParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseNicknames(
        jsonInput: String,
        nicknameParsed: (note: GsNamedItem) -> Int
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            //parse notes
            val jsonNotes = parentObject.getJsonArray("nl")
            for (i in 0 until jsonNotes.length()) {
                val noteObject = jsonNotes.getJsonObject(i)
                val note = FavoriteParser.parseFavorite(noteObject, base64Coder)
                val errorCode = nicknameParsed(note)
                if (errorCode != 65535) {
                    return errorCode
                }
            }

            return 65535
        } catch (e: Exception) {
            return 160
        }
    }
}
