/*
 * Collects column values for insert and update calls in a ContentValues. getContentValues hands
 * out that same object, so later puts through this class change what a caller already holds.
 */
package ru.garrimex.guitarsongs.db

import android.content.ContentValues
import kotlin.math.min

class DbValues {
    private val contentValues: ContentValues = ContentValues()

    val keys: Set<String>
        get() = contentValues.keySet()

    fun clear() = contentValues.clear()

    fun get(key: String): Any? {
        return contentValues.get(key)
    }

    fun getContentValues(): ContentValues {
        return contentValues
    }

    fun putLong(key: String, value: Long) {
        contentValues.put(key, value)
    }

    fun putInteger(key: String, value: Int?) {
        contentValues.put(key, value)
    }

    fun putString(key: String, value: String?) {
        contentValues.put(key, value)
    }

    /**
     * Values are cut to their first 20 characters and a missing or null value shows as (null),
     * keeping log lines short.
     */
    private fun formatEntry(key: String): CharSequence {
        val value = contentValues.get(key)?.toString() ?: "(null)"
        return "$key=${value.substring(0, min(20, value.length))}"
    }

    override fun toString(): String {
        return keys.joinToString(",") { formatEntry(it) }
    }
}
