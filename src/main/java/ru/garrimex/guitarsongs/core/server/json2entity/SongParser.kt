package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.server.OptionalKeys
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object SongParser {
    fun parseSong(jsonObject: JsonObject, base64Coder: TextCodec): Accord {
        val r = Accord()
        r.id = jsonObject.getInt("id")
        val iNum = jsonObject.getInt("i")
        r.instrument = InstrumentType.fromCode(iNum)
        val tNum: Int = jsonObject.getInt("t")
        r.notation = SongLanguage.fromCode(tNum)
        r.modified = jsonObject.getLong("m")
        // Only a positive "d" marks the chord deleted.
        r.deleted = jsonObject.getInt("d") > 0
        r.name = base64Coder.normalize(jsonObject.getString("n"))
        // only the optional keys present in the object are collected
        val layouts = ArrayList<String>()
        // Keys are visited in OptionalKeys.keys() order, so layouts keeps that order and skips
        // absent keys. If there are three keys and only the first and third are present, layouts
        // holds those two values in that order. Unlike name, these strings are not passed through
        // normalize.
        for (i in OptionalKeys.keys().indices) {
            val key = OptionalKeys.keys()[i]
            val `val` = if (jsonObject.has(key)) jsonObject.getString(key) else null
            if (`val` != null) {
                layouts.add(`val`)
            }
        }
        r.layouts = layouts
        return r
    }
}
