package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object PlaylistParser {
    fun parsePlaylist(jsonObject: JsonObject, base64Coder: TextCodec): GsAuthor {
        val r = GsAuthor()
        // This is set before anything is read, so every author built here is a system entry,
        // whatever the JSON holds.
        r.isSystem = true
        r.guid = Guid(jsonObject.getString("g"))
        r.name = base64Coder.normalize(jsonObject.getString("an"))
        r.langId = jsonObject.getInt("l")
        val hiddenInt: Int = jsonObject.getInt("d")
        r.isHidden = (hiddenInt != 0)
        val abusiveInt: Int = jsonObject.getInt("a")
        r.isAbusive = (abusiveInt != 0)
        r.modified = jsonObject.getLong("m")
        return r
    }
}
