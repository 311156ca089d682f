/*
 * Writes debug, info, error and warning messages to the Android log under one fixed tag, and
 * writes the text "null" when a message is null.
 */
package ru.garrimex.platform

import android.util.Log

class AppLogger {
    companion object {
        private const val TAG = "GuitarSongs"
    }

    fun logDebug(message: String?) {
        Log.d(TAG, message ?: "null")
    }

    fun logInfo(message: String?) {
        Log.i(TAG, message ?: "null")
    }

    fun logError(message: String?) {
        Log.e(TAG, message ?: "null")
    }

    fun logWarn(message: String?) {
        Log.w(TAG, message ?: "null")
    }
}
