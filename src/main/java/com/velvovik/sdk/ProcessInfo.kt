package com.velvovik.sdk

import android.app.Application
import android.content.Context
import android.os.Build

/**
 * Which process of the app the code runs in.
 */
object ProcessInfo {
    /** True when this process is named after the package, as the app's main process is. */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true
        return Application.getProcessName()?.let { it == context.packageName } ?: true
    }
}
