package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object ChapterParser {
    fun parseChapter(jsonObject: JsonObject, base64Coder: TextCodec): SongEditData {
        val r = SongEditData()
        r.guid = Guid(jsonObject.getString("g"))
        val removed: Int = jsonObject.getInt("h")
        // A positive "h", e.g. 1, skips every setting below, so only guid and syncTime differ from
        // the SongEditData defaults.
        if (removed <= 0) {
            val printFav: Int = jsonObject.getInt("if")
            r.isFav = printFav > 0
            // A key that is present but null leaves its field at the default instead of
            // overwriting it.
            if (!jsonObject.isNull("dr")) r.duration = jsonObject.getInt("dr")
            if (!jsonObject.isNull("f")) r.fontSize = jsonObject.getInt("f")
            if (!jsonObject.isNull("r")) r.myRating = jsonObject.getInt("r")
            if (!jsonObject.isNull("tr")) r.transposeNum = jsonObject.getInt("tr")
            if (!jsonObject.isNull("mp")) r.metronomePeriod = jsonObject.getInt("mp")
            if (!jsonObject.isNull("al")) r.audioLink = base64Coder.normalize(jsonObject.getString("al"))
            if (!jsonObject.isNull("no")) r.notes = base64Coder.normalize(jsonObject.getString("no"))
        }
        r.syncTime = jsonObject.getLong("m")
        return r
    }
}
