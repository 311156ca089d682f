/*
 * Parses an authors response. Once checkResponse accepts the envelope, each object in the "a"
 * array becomes a GsAuthor through PlaylistParser and is passed to the callback. The callback
 * returns 65535 to continue; any other value stops parsing and is returned. Success yields 65535,
 * and any exception, including one thrown by the callback, is logged to analytics and mapped to
 * 159.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.server.json2entity.PlaylistParser
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

class AuthorsResponseParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseAuthors(
        jsonInput: String,
        authorParsed: (GsAuthor) -> Int,
    ): Int {
        return try {
            val jsonResult = JsonObject(jsonInput)
            val checkResult = checkResponse(jsonResult)
            if (checkResult != 65535) return checkResult
            val authorsMapsArray = jsonResult.getJsonArray("a")
            for (i in 0 until authorsMapsArray.length()) {
                val authorObject = authorsMapsArray.getJsonObject(i)
                val author =
                    PlaylistParser.parsePlaylist(
                        authorObject,
                        base64Coder,
                    )
                authorParsed(
                    author,
                ).let {
                    // For example, if the callback returns 7 for the second author, parsing stops
                    // before the third and the method returns 7.
                    if (it != 65535) return it
                }
            }
            65535
        } catch (e: Exception) {
            analytics.logException(
                "ASParser",
                e,
            )
            159
        }
    }
}
