package ru.cydatia.sdk

import android.os.SystemClock

/**
 * Stops server calls for a while after repeated failures: MAX_RETRIES_COUNT failures, each within
 * [COOL_DOWN_MS] of the previous one, make the breaker active for [COOL_DOWN_MS].
 */
class CircuitBreaker private constructor() {
    private var failures = 0
    private var lastFailureAt = 0L
    private var openedAt = 0L

    val isActive: Boolean
        @Synchronized get() {
            if (openedAt != 0L && SystemClock.elapsedRealtime() - openedAt >= COOL_DOWN_MS) {
                openedAt = 0L
                failures = 0
            }
            return openedAt != 0L
        }

    @Synchronized
    fun registerFailure() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastFailureAt > COOL_DOWN_MS) {
            failures = 0
        }
        lastFailureAt = now
        failures++
        if (openedAt == 0L && failures >= Parsers.parseInt(SdkConfig.getConfigValue(ConfigurationKey.MAX_RETRIES_COUNT))) {
            openedAt = now
            Logger.info("CircuitBreaker activated after $failures failures")
        }
    }

    companion object {
        private const val COOL_DOWN_MS = 60_000L
        private val instance = CircuitBreaker()

        @JvmStatic
        fun getInstance() = instance
    }
}
