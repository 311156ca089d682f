/*
 * parseInt trims before converting, so " 5 " gives 5, and it throws on text that is not an
 * integer.
 */
package ru.cydatia.sdk

import org.json.JSONArray

object Parsers {
    @JvmStatic
    fun parseInt(value: String): Int = value.trim().toInt()

    @JvmStatic
    fun jsonArrayToStringSet(array: JSONArray): Set<String> = (0 until array.length()).mapTo(LinkedHashSet()) { array.getString(it) }
}
