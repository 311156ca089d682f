package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object LessonParser {
    fun parseLesson(jsonObject: JsonObject, base64Coder: TextCodec): GsFolder {
        val r = GsFolder()
        r.id = jsonObject.getInt("i")
        val removed: Int = jsonObject.getInt("r")
        // Only a positive "r" removes, so 1 removes but 0 or -1 does not.
        r.isRemoved = removed > 0
        if (!r.isRemoved) {
            r.name = base64Coder.normalize(jsonObject.getString("n"))
            r.syncTime = jsonObject.getLong("t")
        }
        return r
    }
}
