/*
 * Reads a server reply listing recordings, checks its status with checkResponse, then hands each
 * entry of "s" to the caller as a normalized "au" string paired with the Song that RecordingParser
 * builds from the same object. The callback drives the loop: any result other than 65535 stops
 * parsing and is returned, so the entries before it have already been delivered. A JsonException
 * ends the call with 155 and an ErrorCodeException with 150, each logged first; other exceptions
 * are not caught here.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.server.json2entity.RecordingParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

/**
format msd
{
  "c":"200",
  "s":[
    {
      "au":"5860508241144644791",
      "f":"4",
      "g":"Taylor Swift",
      "n":"The Alchemy",
      "rd":"2024-01-01T00:00:00Z",
      "mn":"080200",
      "dn":"[G][C][G][Am][Em]~",
      "vt":"4",
      "id":"0"
    }
  ]
}
 */
class MsdParser(
    private val base64Coder: TextCodec,
    analytics: AnalyticsLogger,
) : BaseServerParser(analytics) {
    fun parseMsd(
        jsonInput: String,
        msdParsed: (guid: String, recording: Song) -> Int
    ): Int {
        try {
            val parentObject = JsonObject(jsonInput)
            val responseCode = checkResponse(parentObject)
            if (responseCode != 65535) {
                return responseCode
            }

            val jsonArray = parentObject.getJsonArray("s")
            for (i in 0 until jsonArray.length()) {
                val recObject = jsonArray.getJsonObject(i)
                // "au" goes through base64Coder.normalize before use, so the callback receives the
                // normalized form rather than the raw field.
                val guid = base64Coder.normalize(recObject.getString("au"))
                val recording = RecordingParser.parseRecording(recObject, base64Coder)
                val errorCode = msdParsed(guid, recording)
                if (errorCode != 65535) {
                    return errorCode
                }
            }
            return 65535
        } catch (e: JsonException) {
            errorWithThrowable(logger, "Can't parse msd", e)
            return 155
        } catch (e: ErrorCodeException) {
            errorWithThrowable(logger, "Can't parse msd", e)
            return 150
        }
    }
}
