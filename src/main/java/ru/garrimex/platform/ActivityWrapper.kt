/*
 * Exposes an Activity as a NamedItem whose name is the activity's toString text.
 */
package ru.garrimex.platform

import android.app.Activity
import ru.garrimex.guitarsongs.core.NamedItem

class ActivityWrapper(val activity: Activity) : NamedItem {
    override fun getName() = activity.toString()
}
