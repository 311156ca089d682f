package ru.garrimex.guitarsongs.core.utils

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.TimeSource

private val YEAR_DURATION = 365.days

/**
 * Each read takes a fresh mark, so two reads give different instants.
 */
val now: TimeSource.Monotonic.ValueTimeMark
    get() = TimeSource.Monotonic.markNow()

fun timeSinceYearStart(): TimeSource.Monotonic.ValueTimeMark = now + YEAR_DURATION

fun elapsedSince(duration: Duration): TimeSource.Monotonic.ValueTimeMark = now + duration

fun Boolean.toInt(): Int = if (this) 1 else 0

fun boolToInt(value: Boolean): Int = value.toInt()

inline fun <T> runIf(
    condition: Boolean,
    block: () -> T?,
): T? = if (condition) block() else null

/**
 * Not synchronized, so it must be used from a single thread only.
 */
fun lazyValue(operation: () -> Any?): Lazy<Any?> = lazy(LazyThreadSafetyMode.NONE, operation)
