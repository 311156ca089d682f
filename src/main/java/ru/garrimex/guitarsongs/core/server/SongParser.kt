/*
 * Reads two arrays from one reply: "s", turned into Song summaries, then "c", turned into
 * SongAuthor values by BookmarkParser, each paired with the integer in its own "l" field. All
 * songs are delivered before any "c" entry is read, so a callback result other than 65535 in the
 * first loop returns early and leaves "c" unread. Every exception, including one thrown inside a
 * callback, collapses into 143.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.server.json2entity.BookmarkParser
import ru.garrimex.guitarsongs.core.server.json2entity.RecordingSummaryParser
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

/**
 * {"c": "200",
 * "c": [{"g": "86c42233-a9f1-474d-b6ba-dfbd96ea7071",
 * "n": "Старый Новый год",
 * "au": "19909a70-7439-4ba5-8ca5-09110a85edb1",
 * "mt": "080200",
 * "rn": "Happy new year 2019",
 * "rd": "2018-12-31T09:11:43,1538812Z"
 * }],
 *
 * "s": [{"g": "19d77bcc-df31-4e57-9382-a724accf55b8",
 * "n": "Игровой",
 * "au": "79106bb3-9041-4630-9fa6-0298678c0a35",
 * "rd": "2024-01-01T00:00:00Z",
 * "mn": "020200",
 * "dn": "[Bm](125)|[Bm](125*2)|[G](126)|[D](127)|[Dm](133*2)~160",
 * "vt": "3",
 * "id": 0
 * }]}
 */
class SongParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseSongsAndCsa(
        jsonInput: String,
        songParsed: (song: Song, parsedCounter: Int) -> Int,
        csaParsed: (csa: SongAuthor, parsedCounter: Int) -> Int,
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            //parse songs
            val jsonSongs = parentObject.getJsonArray("s")
            for (i in 0 until jsonSongs.length()) {
                val songObject = jsonSongs.getJsonObject(i)
                val song = RecordingSummaryParser.parseRecordingSummary(songObject, base64Coder)
                // "l" is read after the summary is built, so if reading "l" throws, that song
                // never reaches songParsed and the whole call ends with 143.
                val parsedCounter = songObject.getInt("l")
                val errorCode = songParsed(song, parsedCounter)
                if (errorCode != 65535) {
                    return errorCode
                }
            }

            //parse csas
            val jsonCsas = parentObject.getJsonArray("c")
            for (i in 0 until jsonCsas.length()) {
                val csaObject = jsonCsas.getJsonObject(i)
                // Here "l" is read before BookmarkParser runs, the reverse of the song loop; both
                // must succeed before csaParsed is called.
                val parsedCounter = csaObject.getInt("l")
                val csa = BookmarkParser.parseBookmark(csaObject)
                val errorCode = csaParsed(csa, parsedCounter)
                if (errorCode != 65535) {
                    return errorCode
                }
            }

            return 65535
        } catch (e: Exception) {
            return 143
        }
    }
}
