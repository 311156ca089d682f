/*
 * Walks the "u" array of a reply, turning each object into a SongUrl through NoteParser and
 * handing it to urlParsed together with that note's songGuid. The callback returns Unit, so unlike
 * the other list parsers nothing it returns can end the loop early; only an exception can.
 * Exceptions are matched in catch order: ErrorCodeException gives 104, JsonException 157 and
 * anything else 106.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.SongUrl
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.server.json2entity.NoteParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

/**
 * format
{
"un"=> url guid
"ln" => local note
"tl" =>title note
"ul" => url
"dn" =>	description
"m" => millis
"v" => version
}

{"c":"200",
"u":[
{
"au":"C628E9B5-7F05-40BF-866B-3AB9BF147EEB",
"ux":"B916A223-7D79-46A9-897F-30368BA79E48",
"tx":"[E][B][E]",
"t":"т\|1",
"ur":"https:\/\/us.s1s2..o.m\/tabs\/2530\/18",
"u":"https:\/\/ab.....com\/tab#tab\/18.........094&nt=r",
"d":"Аккорды на русском, Wonderwall.",
"m":"020200",
"v":"3"}]}
 */
class UrlParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseUrls(
        jsonInput: String,
        urlParsed: (songGuid: Guid, note: SongUrl) -> Unit
    ): Int {
        // {"c":"200","u":[{"au":"144b053c-48d3-42cf-9a6d-9c25efead88c","ux":"3009c686-d1d7-46a0-b416-ef9eeba805d5","tx":"[Am]-----------1|-----------0|-----------2|-----------2|---------0-2|-------0---3|-----0-------|-3-----------","t":"г$ес|","ur":"https://www.google.com/search?q=Sea+Deep+Poblems+For+Love","d":"","m":"2024-01-04T13:47:02.020200Z","v":"3"}]}
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            //parse urls
            val urls = parentObject.getJsonArray("u")
            for (i in 0 until urls.length()) {
                val urlObject = urls.getJsonObject(i)
                val note = NoteParser.parseNote(urlObject, base64Coder)
                // A note without songGuid throws a NullPointerException here; it lands in the
                // generic catch and ends the whole call with 106, so later urls are not delivered.
                val songGuid = note.songGuid!!
                urlParsed(songGuid, note)
            }
            return 65535
        } catch (e: ErrorCodeException) {
            return 104
        } catch (e: JsonException) {
            return 157
        } catch (e: Exception) {
            return 106
        }
    }
}
