package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object TrackParser {
    /**
     * Returns null when "g" is absent. Otherwise "t", "u1" and "u2" are read and normalized with
     * it.
     */
    fun parseTrack(jsonObject: JsonObject, base64Coder: TextCodec): GsNews? {
        var r: GsNews? = null
        if (jsonObject.has("g")) {
            val g: Int = jsonObject.getInt("g")
            val t = base64Coder.normalize(jsonObject.getString("t"))
            val u1 = base64Coder.normalize(jsonObject.getString("u1"))
            val u2 = base64Coder.normalize(jsonObject.getString("u2"))
            r = GsNews(g, t, u1, u2)
        }
        return r
    }
}
