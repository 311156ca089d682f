package com.velvovik.internal.services

import android.app.Activity

/**
 * Whether the service may initialize networks now: it is ready once the application is attached.
 */
object ServiceState {
    @Volatile
    @JvmField
    var enabled = true

    fun isReady(): Boolean = DebugConfig.state.appContext != null

    /**
     * Runs the task at once when an activity is tracked. Returns false when there is none, so the
     * caller retries later.
     */
    fun runWhenActivityReady(task: Runnable): Boolean {
        val activity: Activity = DebugConfig.activityTracker.getActivity() ?: return false
        activity.runOnUiThread(task)
        return true
    }
}
