package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.entities.GsFeature
import ru.garrimex.io.json.JsonObject

internal object SettingsParser {
    fun parseSettings(jsonObject: JsonObject): GsFeature? {
        var r: GsFeature? = null
        if (jsonObject.has("bft")) {
            val bft: Int = jsonObject.getInt("bft")
            val adk = jsonObject.optString("adk", "")
            val adPriorityList = jsonObject.optString("apl", "")
            val specialOfferCode = jsonObject.optString("sofc", "")
            val strictAdShowMode = jsonObject.optBoolean("susasm", true)
            val cancelNonYandexAdsProlongedFetching = jsonObject.optBoolean("crybooa", true)
            // True only when bit 512 of "bft" is set. For example, bft = 513 gives 513 and 512 =
            // 512 > 0, so true, while bft = 256 gives 0, so false.
            val showInAppUpgrade: Boolean = (bft and 512) > 0
            r = GsFeature(
                adk, adPriorityList, specialOfferCode, showInAppUpgrade,
                strictAdShowMode, cancelNonYandexAdsProlongedFetching
            )
        }
        return r
    }
}
