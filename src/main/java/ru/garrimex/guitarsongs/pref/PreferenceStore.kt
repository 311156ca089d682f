/*
 * Wraps SharedPreferences, using a private named file when a name is given and the app's default
 * preferences otherwise. Reads of int, long and boolean values return the caller's default on any
 * exception, such as a key that holds a value of another type. String reads have no such fallback.
 * Every write makes its own editor and commits it with apply.
 */
package ru.garrimex.guitarsongs.pref

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.platform.toContext

class PreferenceStore(gsContext: DeviceEnvironment, name: String?) {
    private val context: Context = gsContext.toContext()
    /**
     * A null name selects the default preferences; any other name opens that private file.
     */
    private val preferences: SharedPreferences =
        name?.let { context.getSharedPreferences(it, Context.MODE_PRIVATE) }
            ?: PreferenceManager.getDefaultSharedPreferences(context)

    fun getInt(key: String, defValue: Int): Int {
        return try {
            preferences.getInt(key, defValue)
        } catch (e: Exception) {
            defValue
        }
    }

    fun getLong(key: String, defValue: Long): Long {
        return try {
            preferences.getLong(key, defValue)
        } catch (e: Exception) {
            defValue
        }
    }

    fun getString(key: String, strDefaultValue: String): String {
        // There is no try here, so a mismatched stored type throws. When the key is missing, the
        // non-null default is returned, and the !! relies on that.
        return preferences.getString(key, strDefaultValue)!!
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return try {
            preferences.getBoolean(key, defValue)
        } catch (e: Exception) {
            defValue
        }
    }

    fun putInt(key: String, value: Int) {
        val edit = preferences.edit()
        edit.putInt(key, value)
        // apply updates the in-memory values at once and writes to disk in the background.
        edit.apply()
    }

    fun putLong(key: String, value: Long) {
        val edit = preferences.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    fun putString(key: String, value: String?) {
        val edit = preferences.edit()
        // A null value removes the key, so a later getString returns the default again.
        if (value == null) edit.remove(key) else edit.putString(key, value)
        edit.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        val edit = preferences.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }
}
