package com.velvovik.sdk

import android.content.Context
import android.os.PowerManager

/**
 * Device state read before showing an ad.
 */
object DeviceState {
    /** True while the screen is on and the device accepts input. */
    @JvmStatic
    fun isInteractive(context: Context): Boolean {
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return true
        return power.isInteractive
    }
}
