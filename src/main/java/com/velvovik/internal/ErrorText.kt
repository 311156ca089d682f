package com.velvovik.internal

import android.util.Log

/**
 * Appends a throwable's stack trace to a log line.
 */
object ErrorText {
    @JvmStatic
    fun format(e: Throwable, builder: StringBuilder): String {
        return builder.append(Log.getStackTraceString(e)).toString()
    }
}
