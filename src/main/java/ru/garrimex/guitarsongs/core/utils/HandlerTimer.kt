/*
 * Runs a one-shot tick on the main thread's Handler. setDuration posts tickTask after the delay,
 * and dispatchTick clears the running flag and calls the listener's onProgress without
 * rescheduling. stop cancels a pending tick, and setPosition cancels and then reschedules.
 */
package ru.garrimex.guitarsongs.core.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.time.Duration
import kotlin.time.ExperimentalTime

class HandlerTimer : ProgressTimer {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: PlaybackListener? = null
    private var running = false
    fun getListener() = listener

    private val tickTask = Runnable {
        dispatchTick()
    }

    override fun stop() {
        running = false
        handler.removeCallbacks(tickTask)
    }

    @OptIn(ExperimentalTime::class)
    override fun setDuration(delay: Duration) {
        // Only finite delays are accepted; an infinite one throws before anything is posted.
        if (!delay.isFinite()) {
            throw IllegalArgumentException()
        }
        // A listener must be set first, since it is dereferenced with !!.
        listener!!.onFinished()
        running = true

        handler.postDelayed(tickTask, delay.inWholeMilliseconds)
    }

    @OptIn(ExperimentalTime::class)
    override fun setPosition(wfTime: Duration) {
        stop()
        setDuration(wfTime)
    }

    override fun setListener(tl: PlaybackListener?) {
        listener = tl
    }

    /**
     * Check if the timer is started
     */
    override val isStarted: Boolean
        get() = running

    private fun dispatchTick() {
        running = false
        // Listener exceptions are logged, one line per stack frame, instead of escaping into the
        // Handler.
        try {
            getListener()?.onProgress()
        } catch (e: Exception) {
            Log.e("GS", "Exception in TE: $e")
            val stackTraceElements = e.stackTrace
            for (i in stackTraceElements.indices) Log.e("GS", stackTraceElements[i].toString())
        }
    }
}
