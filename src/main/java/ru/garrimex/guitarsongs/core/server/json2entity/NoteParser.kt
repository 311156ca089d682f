package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongUrl
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object NoteParser {
    fun parseNote(jsonObject: JsonObject, base64Coder: TextCodec): SongUrl {
        val r = SongUrl()
        r.songGuid = Guid(jsonObject.getString("g"))
        r.id = jsonObject.getInt("id")
        r.modified = jsonObject.getLong("m")
        r.url = base64Coder.normalize(jsonObject.getString("u"))
        r.title = base64Coder.normalize(jsonObject.getString("t"))
        val removed: Int = jsonObject.getInt("d")
        // The note counts as deleted whenever "d" is nonzero, including negative values.
        r.isDeleted = removed != 0
        return r
    }
}
