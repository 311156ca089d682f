/*
 * Screen helpers that resolve a NamedItem to its Activity and then use that Activity for toasts
 * and window-size queries, plus orientation and context helpers. A NamedItem must be an Activity,
 * a Fragment or an ActivityWrapper; anything else throws IllegalArgumentException.
 */
package ru.garrimex.platform

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.utils.showToast

fun NamedItem.toActivity(): Activity {
    return if (this is Activity) {
        this
    } else if (this is Fragment) {
        // Throws if the fragment is not attached to an activity.
        requireActivity()
    }
    else if (this is ActivityWrapper) {
        this.activity
    } else
        throw IllegalArgumentException("Unknown screen")
}

fun Activity.unwrapContext(): Context {
    // Uses the context exposed by an activity that is an AppContextProvider, and otherwise falls
    // back to the activity itself.
    return (this as? AppContextProvider)?.context ?: this
}

fun Resources.isLandscape(): Boolean {
    return this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Activity.getDensityIndependentSize(): Point {
    val metrics = resources.displayMetrics
    // Converts pixels to dp by dividing by density and truncating; for example, 1080 px at density
    // 2.75 gives 392.
    return Point((metrics.widthPixels / metrics.density).toInt(),
                 (metrics.heightPixels / metrics.density).toInt()
    )
}

fun Activity.getWindowSize(): Point {
    // From API 30 this returns the current window bounds, which include the system bars; earlier
    // versions fill a Point with the default display's size.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val wm = windowManager.currentWindowMetrics
        return Point(wm.bounds.width(),wm.bounds.height())
    } else {
        @Suppress("DEPRECATION")
        val d = windowManager.defaultDisplay
        val dm = DisplayMetrics().also(d::getMetrics)
        return Point().also(d::getSize)
    }
}

fun NamedItem.showToast(text: String) {
    this.toActivity().showToast(text)
}

fun NamedItem.getScreenSize(): Point {
    return this.toActivity().getWindowSize()
}

fun NamedItem.getActivity(): Activity = this.toActivity()

/**
 * Shows the text as a toast over the screen's activity.
 */
fun showText(screen: NamedItem, text: String) {
    screen.showToast(text)
}
