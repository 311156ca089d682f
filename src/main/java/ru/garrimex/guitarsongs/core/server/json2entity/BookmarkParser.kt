/*
 * Builds a SongAuthor from one server JSON object, reading both guids, the rating and the
 * modification time directly.
 */
package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.io.json.JsonObject

internal object BookmarkParser {
    fun parseBookmark(jsonObject: JsonObject): SongAuthor {
        // Any nonzero "d" marks the entry deleted, so both 1 and -1 give true; only 0 gives false.
        val rr: Int = jsonObject.getInt("d")
        val r = SongAuthor(
            guidAuthor = Guid(jsonObject.getString("a")),
            guidSong = Guid(jsonObject.getString("s")),
            rating = jsonObject.getInt("r"),
            modified = jsonObject.getLong("m"),
            deleted = (rr != 0)
        )
        return r
    }
}
