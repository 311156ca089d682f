package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SyncRecord
import ru.garrimex.io.json.JsonObject

internal object TabParser {
    fun parseTab(jsonObject: JsonObject): SyncRecord {
        val r = SyncRecord()
        r.guid = Guid(jsonObject.getString("g"))
        // Any positive "d" marks the record removed. Zero and negative values keep it.
        val cancelled: Int = jsonObject.getInt("d")
        r.removed = cancelled > 0
        r.syncTime = jsonObject.getLong("m")
        return r
    }
}
