/*
 * Parses server text into org.json objects and exposes only this package's types: the public
 * constructor parses, and nested objects and arrays are wrapped again each time they are fetched,
 * so one key read twice gives two wrappers over the same data.
 */
package ru.garrimex.io.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * A parsed server reply. Getters throw JsonException when the key is missing or has the wrong type.
 */
class JsonObject private constructor(private val json: JSONObject) {

    /**
     * Throws JsonException when the text is not a well-formed JSON object.
     */
    @Throws(JsonException::class)
    constructor(text: String) : this(JSONObject(text))

    fun has(name: String): Boolean = json.has(name)

    /**
     * Following org.json, true both for an absent key and for an explicit JSON null.
     */
    fun isNull(name: String): Boolean = json.isNull(name)

    fun getString(name: String): String = json.getString(name)

    fun getInt(name: String): Int = json.getInt(name)

    fun getLong(name: String): Long = json.getLong(name)

    fun getDouble(name: String): Double = json.getDouble(name)

    /** The default is used only when the key is absent. */
    fun getIntOrDefault(name: String, default: Int): Int = if (json.has(name)) json.getInt(name) else default

    fun optString(name: String, fallback: String): String = json.optString(name, fallback)

    /**
     * Unlike getIntOrDefault, this returns fallback instead of throwing when the value can't be
     * read as a number.
     */
    fun optInt(name: String, fallback: Int): Int = json.optInt(name, fallback)

    fun optBoolean(name: String, fallback: Boolean): Boolean = json.optBoolean(name, fallback)

    fun getJsonObject(name: String): JsonObject = JsonObject(json.getJSONObject(name))

    fun getJsonArray(name: String): JsonArray = JsonArray(json.getJSONArray(name))

    override fun toString(): String = json.toString()

    class JsonArray(private val array: JSONArray) {
        fun length(): Int = array.length()

        // Throws JsonException when index is out of range or the element is not an object.
        fun getJsonObject(index: Int): JsonObject = JsonObject(array.getJSONObject(index))
    }
}
