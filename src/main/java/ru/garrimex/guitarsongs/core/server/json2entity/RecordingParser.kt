package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object RecordingParser {
    fun parseRecording(jsonObject: JsonObject, base64Coder: TextCodec): Song {
        val r = Song()
        r.setGuid(Guid(jsonObject.getString("g")))
        val removed = jsonObject.getInt("h")
        // A positive "h" hides the song, and all seven content fields keep their Song defaults.
        // With "h" = 0 or below, all seven are read.
        r.isHidden = removed > 0
        if (!r.isHidden) {
            r.name = base64Coder.normalize(jsonObject.getString("sn"))
            r.text = base64Coder.normalize(jsonObject.getString("t"))
            r.duration = jsonObject.getInt( "dr")
            r.delay = jsonObject.getInt("de")
            r.notation = SongLanguage.fromCode(jsonObject.getInt("i"))
            r.comments = base64Coder.normalize(jsonObject.getString("ds"))
            r.modifiedTime = jsonObject.getLong("m")
        }
        return r
    }
}
