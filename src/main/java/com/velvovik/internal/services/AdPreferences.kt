package com.velvovik.internal.services

import android.content.SharedPreferences

/**
 * The formats a CAS ID has requested, kept between launches so the next start can prepare them.
 */
object AdPreferences {
    /** Adds the banner size and type flags to those stored for the CAS ID. */
    fun saveFlags(preferences: SharedPreferences, flags: Int, casId: String) {
        val key = "adview_flags_$casId"
        val saved = preferences.getInt(key, 0)
        if (saved or flags != saved) preferences.edit().putInt(key, saved or flags).apply()
    }

    /** Adds the format flag to those stored for the CAS ID. */
    fun saveFormat(preferences: SharedPreferences, flag: Int, casId: String) {
        val key = "format_flags_$casId"
        val saved = preferences.getInt(key, 0)
        if (saved or flag != saved) preferences.edit().putInt(key, saved or flag).apply()
    }
}
