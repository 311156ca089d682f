package ru.garrimex.guitarsongs.activities.utils

import android.app.Activity
import android.os.Build
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The appearance of an activity's status and navigation bars, which its content is drawn under.
 */
class SystemBarsController private constructor(private val activity: Activity) {

    /**
     * Dark bar icons for a light background, light icons otherwise.
     */
    fun setAppearanceLight(light: Boolean) {
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        controller.isAppearanceLightStatusBars = light
        controller.isAppearanceLightNavigationBars = light
    }

    /**
     * Shows the status and navigation bars again after hideSystemBars.
     */
    fun showSystemBars() {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .show(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Full screen: the bars are hidden and come back for a while on a swipe from the edge.
     */
    fun hideSystemBars() {
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    companion object {
        fun create(activity: Activity) = SystemBarsController(activity)

        /**
         * Before Lollipop the content is not drawn under the system bars.
         */
        fun isLegacy() = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }
}
