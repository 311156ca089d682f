package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.io.json.JsonObject

internal object BookmarkParser {
    fun parseBookmark(jsonObject: JsonObject): SongAuthor {
        val r = SongAuthor()
        r.guidAuthor = Guid(jsonObject.getString("a"))
        r.guidSong = Guid(jsonObject.getString("s"))
        r.rating = jsonObject.getInt("r")
        r.modified = jsonObject.getLong("m")
        val rr: Int = jsonObject.getInt("d")
        // Any nonzero "d", negative included, marks the link deleted. "r" is stored as rating
        // unchanged.
        r.deleted = (rr != 0)
        return r
    }
}
