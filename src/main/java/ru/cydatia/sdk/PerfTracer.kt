/*
 * Keeps the start time of each named section until stop; starting the same name again overwrites
 * its earlier start.
 */
package ru.cydatia.sdk

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/** Measures named sections and writes their durations to the debug log. */
class PerfTracer private constructor() {
    private val starts = ConcurrentHashMap<String, Long>()

    fun start(name: String) {
        starts[name] = SystemClock.elapsedRealtime()
    }

    fun stop(name: String) {
        // A stop with no matching start, or a second stop for the same name, logs nothing.
        val start = starts.remove(name) ?: return
        Logger.debug("perf $name: ${SystemClock.elapsedRealtime() - start} ms")
    }

    companion object {
        private val instance = PerfTracer()

        @JvmStatic
        fun getInstance() = instance
    }
}
