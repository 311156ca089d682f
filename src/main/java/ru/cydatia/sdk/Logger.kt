/*
 * Wraps android.util.Log with one fixed tag; error and info always write, each with an optional
 * throwable.
 */
package ru.cydatia.sdk

import android.util.Log

object Logger {
    private const val TAG = "Cybertonica"

    @JvmStatic
    fun error(message: String, e: Throwable? = null) {
        Log.e(TAG, message, e)
    }

    @JvmStatic
    fun info(message: String, e: Throwable? = null) {
        Log.i(TAG, message, e)
    }

    /** Written only when the DEBUG_LOG setting is "enabled". */
    @JvmStatic
    fun debug(message: String) {
        if (SdkConfig.isDebugLogEnabled()) {
            Log.d(TAG, message)
        }
    }
}
