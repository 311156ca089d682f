package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.io.json.JsonObject

internal object ExerciseParser {
    fun parseExercise(jsonObject: JsonObject): Playlist {
        val r = Playlist()
        r.setFolderId(jsonObject.getInt("i"))
        r.setGuidSong(Guid(jsonObject.getString("s")))
        val removed: Int = jsonObject.getInt("r")
        // Only a positive "r" means removed; 0 or -1 keeps the entry live.
        r.setRemoved(removed > 0)
        if (!r.isRemoved()) {
            r.setNum(jsonObject.getInt("n"))
            r.setSyncTime(jsonObject.getLong("t"))
        }
        return r
    }
}
