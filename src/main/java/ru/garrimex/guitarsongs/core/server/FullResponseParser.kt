/*
 * Parses a full response in a fixed order: first the "d" object as one GsAuthor, then each "s"
 * entry as a Song with its "l" id, then each "c" entry as a SongAuthor with its "l" id. Each
 * callback returns 65535 to go on; any other value ends parsing at once and is returned, so later
 * sections are never read. A response rejected by checkResponse returns that check's code, and any
 * exception returns 143 without logging.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.server.json2entity.BookmarkParser
import ru.garrimex.guitarsongs.core.server.json2entity.PlaylistParser
import ru.garrimex.guitarsongs.core.server.json2entity.RecordingSummaryParser
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

class FullResponseParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseFullResponse(
        jsonInput: String,
        authorParsed: (GsAuthor) -> Int,
        songParsed: (Song, Int) -> Int,
        csaParsed: (SongAuthor, Int) -> Int,
    ): Int {
        return try {
            val jsonResult = JsonObject(jsonInput)
            val checkResult = checkResponse(jsonResult)
            if (checkResult != 65535) return checkResult
            val authorObject = jsonResult.getJsonObject("d")
            val author = PlaylistParser.parsePlaylist(authorObject, base64Coder)
            authorParsed(
                author,
            ).let {
                // A rejected author stops parsing before the songs array is read.
                if (it != 65535) return it
            }

            val songsArray = jsonResult.getJsonArray("s")

            for (i in 0 until songsArray.length()) {
                val songObject = songsArray.getJsonObject(i)
                val song = RecordingSummaryParser.parseRecordingSummary(songObject, base64Coder)
                val songId = songObject.getInt("l")
                songParsed(
                    song,
                    songId,
                ).let {
                    if (it != 65535) return it
                }
            }

            val cssArray = jsonResult.getJsonArray("c")

            // The loop has no braces, so the let block is the whole loop body.
            for (i in 0 until cssArray.length())
                cssArray.getJsonObject(i).let {
                    val songId = it.getInt("l")
                    csaParsed(
                        BookmarkParser.parseBookmark(it),
                        songId,
                    ).let {
                        // Here "it" is the callback result, shadowing the outer entry object.
                        if (it != 65535) return it
                    }
                }

            65535
        } catch (e: Exception) {
            143
        }
    }
}
