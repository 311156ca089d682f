package com.velvovik.sdk.base

import android.os.Handler

/**
 * A repeating refresh tick. MainExecutor hands it the handler it was posted on.
 */
interface RefreshableAd : Runnable {
    val isRefreshScheduled: Boolean
    fun setHandler(handler: Handler)
    fun pause()
}
