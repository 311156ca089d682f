package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object RecordingSummaryParser {
    fun parseRecordingSummary(jsonObject: JsonObject, base64Coder: TextCodec): Song {
        val r = Song(_guid = Guid(jsonObject.getString("g")))
        r.isSystem = true
        r.name = base64Coder.normalize(jsonObject.getString("sn"))
        r.text = base64Coder.normalize(jsonObject.getString("t"))
        r.sender = base64Coder.normalize(jsonObject.getString("u"))
        r.duration = jsonObject.getInt("dr")
        r.delay = jsonObject.getInt("de")
        r.notation = SongLanguage.fromCode(jsonObject.getInt("i"))
        // When "q" is absent, qualityMarker falls back to 0. The other keys are read with no such
        // fallback.
        r.qualityMarker = jsonObject.optInt("q", 0)
        r.comments = base64Coder.normalize(jsonObject.getString("ds"))
        val abuse: Int = jsonObject.getInt("a")
        r.isAbusive = (abuse != 0)
        val removed: Int = jsonObject.getInt("h")
        // Unlike parseRecording, any nonzero "h" hides here, so -1 also counts as hidden.
        r.isHidden = (removed != 0)
        r.modified = jsonObject.getLong("m")
        return r
    }
}
