/*
 * The single instance, registered as activity lifecycle callbacks, remembers the last resumed
 * activity through a weak reference, so keeping it here never stops a finished screen from being
 * garbage collected.
 */
package ru.cydatia.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Keeps the activity in front, so that sent data can name the current screen. */
class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks {
    private var activity = WeakReference<Activity>(null)

    val activityName: String?
        get() = activity.get()?.javaClass?.name

    fun setActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) = setActivity(activity)

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the remembered one; a resume of another
        // activity may already have replaced it, and that one must stay.
        if (this.activity.get() === activity) {
            this.activity = WeakReference(null)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
