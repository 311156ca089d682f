package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.io.json.JsonObject

internal object ExerciseParser {
    fun parseExercise(jsonObject: JsonObject): Playlist {
        val r = Playlist()
        r.folderId = jsonObject.getInt("i")
        r.guidSong = Guid(jsonObject.getString("s"))
        val removed: Int = jsonObject.getInt("r")
        r.isRemoved = removed > 0
        // Removed entries keep only folderId, guidSong and the flag. num and syncTime are not read
        // for them.
        if (!r.isRemoved) {
            r.num = jsonObject.getInt("n")
            r.syncTime = jsonObject.getLong("t")
        }
        return r
    }
}
