/*
 * Reads counters and a random pick from a stats reply and hands them to two callbacks,
 * parseMaxProgress first and parseRandom second, once checkResponse accepts the reply.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.io.json.JsonObject

internal class StatsResponseParser(
    analytics: AnalyticsLogger
) : BaseServerParser(analytics) {
    fun parseStats(
        jsonString: String,
        parseMaxProgress: Function6<Int, Int, Int, Int, Int, Long, Unit?>,
        parseRandom: Function3<Int, String, String, Unit?>
    ): Int {
        return try {
            val responseJson = JsonObject(jsonString)
            val checkResult = checkResponse(responseJson)
            if (checkResult != 65535) return checkResult
            // lc, ac and ar fall back to 0 when absent, while sc, cc and t must be present; a
            // missing required key throws before parseMaxProgress runs.
            parseMaxProgress(
                responseJson.getIntOrDefault("lc", 0),
                responseJson.getIntOrDefault("ac", 0),
                responseJson.getInt("sc"),
                responseJson.getInt("cc"),
                responseJson.getIntOrDefault("ar", 0),
                responseJson.getLong("t")
            )
            // A failure while reading these keys comes after parseMaxProgress has already been
            // called.
            parseRandom(
                responseJson.getInt("rn"),
                responseJson.getString("rs"),
                responseJson.getString("ss")
            )
            65535
        } catch (e: Exception) {
            analytics.logException("DSSP", e)
            161
        }
    }

}
