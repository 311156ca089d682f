/*
 * Parses a native ad JSON object, either nested under a "native" key or given bare, into link,
 * tracker, title, image, data and video fields, and can later fill its gaps from a second
 * response. The secondary constructor reads the top-level link and trackers first, then walks the
 * assets array, calling parseLink on each asset until a click URL is known. Fields have private
 * setters, so only the constructor, parseLink and mergeFrom assign them, though the tracker lists
 * and the dataValues array stay mutable through their getters.
 */
package com.velvovik.adapters.exchange.nativead

import com.velvovik.adapters.exchange.api.rendering.VideoView
import org.json.JSONException
import org.json.JSONObject

internal class NativeAdResponse() {

    var clickUrl: String? = null
        private set
    var fallbackUrl: String? = null
        private set
    var renderer: VideoView? = null
        set

    /**
     * Slots indexed by an asset's data type; only types 0 to 12 are stored, so a data asset of
     * type 13 or -1 is dropped.
     */
    val dataValues = arrayOfNulls<String>(13)

    var impressionTrackers = mutableListOf<String>()
        private set

    var clickTrackers = mutableListOf<String>()
        private set

    var privacy: String? = null
        private set
    var assetsUrl: String? = null
        private set
    var title: String? = null
        private set
    var mainImage: NativeImage? = null
        private set
    var iconImage: NativeImage? = null
        private set
    var vastTag: String? = null
        private set

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this() {
        // Falls back to the object itself when there is no "native" child, so wrapped and bare
        // payloads parse the same way.
        val jObject = json.optJSONObject("native") ?: json

        privacy = jObject.opt("privacy")?.toString()
        assetsUrl = jObject.opt("assetsurl")?.toString()

        // The top-level link is read first, and assets supply a link only if this leaves clickUrl
        // null.
        parseLink(jObject)

        val imageTrackers = jObject.optJSONArray("imptrackers")

        // Null and blank entries are skipped here, while event tracker URLs below go into the same
        // list without a blank check.
        if (imageTrackers != null) {
            for (i in 0..<imageTrackers.length()) {
                if (imageTrackers.isNull(i)) continue
                imageTrackers.getString(i)
                    .takeIf { it.isNotBlank() }
                    ?.let(impressionTrackers::add)
            }
        }

        val eventTrackers = jObject.optJSONArray("eventtrackers")
        if (eventTrackers != null) {
            for (i in 0..<eventTrackers.length()) {
                eventTrackers.optJSONObject(i)
                    ?.opt("url")
                    ?.toString()
                    ?.let(impressionTrackers::add)
            }
        }

        // With no assets array the constructor stops here, leaving title, images, data values and
        // vastTag null.
        val assets = jObject.optJSONArray("assets") ?: return
        // Assets are walked from last to first, so when several set the same field the earliest
        // wins: titles "A" at index 0 and "B" at index 1 leave title as "A".
        for (i in assets.length() - 1 downTo 0) {
            // getJSONObject throws JSONException when an entry is not an object, which aborts the
            // whole parse.
            val asset = assets.getJSONObject(i)

            if (clickUrl == null) {
                parseLink(asset)
            }

            asset.optJSONObject("title")
                ?.opt("text")?.toString()
                ?.takeIf { it.isNotBlank() }
                ?.let { title = it }

            asset.optJSONObject("img")
                ?.let(::NativeImage)
                ?.takeIf { it.url.isNotBlank() }
                ?.let {
                    // Image type 1 becomes mainImage and every other type becomes iconImage;
                    // images with a blank URL were already dropped.
                    if (it.type == 1) {
                        mainImage = it
                    } else {
                        iconImage = it
                    }
                }

            asset.optJSONObject("data")
                ?.let {
                    val type = it.optInt("type", -1)
                    val value = it.opt("value")?.toString()
                    if (type in 0..<dataValues.size && !value.isNullOrBlank()) {
                        dataValues[type] = value
                    }
                }

            asset.optJSONObject("video")
                ?.optString("vasttag")
                ?.takeIf(String::isNotBlank)
                ?.let { vastTag = it }
        }
    }

    @Throws(JSONException::class)
    private fun parseLink(json: JSONObject) {
        // Overwrites clickUrl and fallbackUrl, even with null when the link lacks them, while
        // click trackers from every parsed link accumulate.
        val link = json.optJSONObject("link")
        if (link != null) {
            clickUrl = link.opt("url")?.toString()
            fallbackUrl = link.opt("fallback")?.toString()

            val linkTrackers = link.optJSONArray("clicktrackers")
            if (linkTrackers != null) {
                for (i in 0..<linkTrackers.length()) {
                    if (linkTrackers.isNull(i)) continue
                    linkTrackers.getString(i)
                        .takeIf { it.isNotBlank() }
                        ?.let(clickTrackers::add)
                }
            }
        }
    }

    /**
     * Copies from other only into fields still null here, so this response's values take
     * precedence; data slots count as empty when null or blank.
     */
    fun mergeFrom(other: NativeAdResponse) {
        if (clickUrl == null) clickUrl = other.clickUrl
        if (privacy == null) privacy = other.privacy
        if (title == null) title = other.title
        if (mainImage == null) mainImage = other.mainImage
        if (iconImage == null) iconImage = other.iconImage
        if (assetsUrl == null) assetsUrl = other.assetsUrl

        for (i in dataValues.indices) {
            val lValue = dataValues[i]
            if (lValue.isNullOrBlank()) {
                dataValues[i] = other.dataValues[i]
            }
        }

        // Trackers are concatenated with this list first and duplicates removed: [a, b] merged
        // with [b, c] gives [a, b, c].
        impressionTrackers = (impressionTrackers + other.impressionTrackers)
            .distinct().toMutableList()
        clickTrackers = (clickTrackers + other.clickTrackers)
            .distinct().toMutableList()
    }
}
