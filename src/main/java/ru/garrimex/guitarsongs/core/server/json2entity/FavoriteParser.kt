package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsNamedItem
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object FavoriteParser {
    fun parseFavorite(jsonObject: JsonObject, base64Coder: TextCodec): GsNamedItem {
        val r = GsNamedItem()
        r.guid = Guid(jsonObject.getString("g"))
        r.time = jsonObject.getLong("m")
        val cancelled: Int = jsonObject.getInt("d")
        // Only a positive "d" sets isFlagged, so 0 or a negative value leaves it false.
        r.isFlagged = cancelled > 0
        r.name = base64Coder.normalize(jsonObject.getString("n"))
        return r
    }
}
