package com.velvovik.sdk.base

import android.os.Handler

/**
 * A task run as a timeout. MainExecutor hands it the handler it was posted on, so it can cancel
 * itself.
 */
interface TimeoutTask : Runnable {
    val isTimeoutActive: Boolean
    fun setTimeoutHandler(handler: Handler?)
    fun cancelTimeout()
}
