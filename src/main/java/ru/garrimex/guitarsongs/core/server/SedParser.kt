/*
 * Converts each object in the "s" array into SongEditData through ChapterParser and feeds it to
 * sedParsed once checkResponse has accepted the reply. Items are delivered one at a time, so when
 * the callback returns anything but 65535 the earlier items have already been handled and the rest
 * are skipped. JsonException yields 144 and ErrorCodeException 141, with no logging; other
 * exceptions reach the caller. An empty "s" array returns 65535 without calling back.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.server.json2entity.ChapterParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

@Suppress("unused")
/**
 * {"c":"200",
 * "s":[
 * {"au":"0728f8ab-f117-4adb-90cc-ad23exc73930",
 * "f":"1",
 * "r":"3e55de7a-b494-4fab-9527-630ed46d8f5b",
 * "s":"002:386:009:112:039:104:092:046:097:051:099:089:089:079:056:064:052:065:043:070:086:053:084:060:094:044:091:056:104:070:090:055:105:048:082:055:093:064:123:065:127:062",
 * "ss":"041:002:038"
 * }
 * ]
 * }
 */
class SedParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseSed(
        jsonInput: String,
        sedParsed: (note: SongEditData) -> Int
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            val jsonArray = parentObject.getJsonArray("s")
            for (i in 0 until jsonArray.length()) {
                val sedObject = jsonArray.getJsonObject(i)
                // ChapterParser receives base64Coder along with the raw object; this loop reads no
                // fields itself.
                val note = ChapterParser.parseChapter(sedObject, base64Coder)
                val errorCode = sedParsed(note)
                if (errorCode != 65535) {
                    return errorCode
                }
            }
            return 65535
        } catch (e: JsonException) {
            return 144
        } catch (e: ErrorCodeException) {
            return 141
        }
    }
}
