/*
 * Reads the "l" array of a reply into GsLanguage entries appended to items, once checkResponse
 * accepts the reply. It returns 65535 on success, the check's code on rejection, or 151 on a
 * JsonException.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal class ListResponseParser(private val base64Coder: TextCodec, analytics: AnalyticsLogger) : BaseServerParser(analytics) {
    /**
     * The list is never cleared here, so repeated parseList calls append to what is already there,
     * and entries added before a JsonException stay in the list.
     */
    val items: MutableList<GsLanguage?> = ArrayList<GsLanguage?>()

    fun parseList(jsonString: String): Int {
        return try {
            val responseJson = JsonObject(jsonString)
            val checkResult = checkResponse(responseJson)
            if (checkResult != 65535) return checkResult
            val itemsArr = responseJson.getJsonArray("l")
            val itemsLen = itemsArr.length()
            for (langIndex in 0..<itemsLen) {
                val anItemObj = itemsArr.getJsonObject(langIndex)
                val lang = GsLanguage(
                    anItemObj.getInt("id"),
                    base64Coder.normalize(anItemObj.getString("ls")),
                    base64Coder.normalize(anItemObj.getString("e")),
                    base64Coder.normalize(anItemObj.getString("r")),
                    true
                )
                items.add(lang)
            }
            65535
        } catch (e: JsonException) {
            151
        }
    }

}
