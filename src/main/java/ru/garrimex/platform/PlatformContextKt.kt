/*
 * Turns a DeviceEnvironment into an Android Context by casting it to ContextHolder and gets the
 * content resolver through that context; an environment that is not a holder throws
 * ClassCastException.
 */
package ru.garrimex.platform

import android.content.ContentResolver
import android.content.Context
import ru.garrimex.guitarsongs.core.DeviceEnvironment

fun DeviceEnvironment.toContext(): Context {
    return (this as ContextHolder).context
}

fun DeviceEnvironment.obtainContentResolver(): ContentResolver {
    return this.toContext().contentResolver
}
