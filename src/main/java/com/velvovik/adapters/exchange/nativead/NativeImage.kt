package com.velvovik.adapters.exchange.nativead

import org.json.JSONObject

/**
 * An "img" asset of a native response: its url, image type (1 is the main image) and size, when
 * given.
 */
internal class NativeImage(json: JSONObject) {
    val url: String = json.optString("url")
    val type: Int = json.optInt("type", -1)
    val width: Int? = if (json.has("w")) json.optInt("w") else null
    val height: Int? = if (json.has("h")) json.optInt("h") else null
}
