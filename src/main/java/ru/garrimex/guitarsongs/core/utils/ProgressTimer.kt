package ru.garrimex.guitarsongs.core.utils

import kotlin.time.Duration

/**
 * Duration and position are kotlin.time.Duration values; no range is enforced here.
 */
interface ProgressTimer {
    fun stop()

    fun setDuration(delay: Duration)

    fun setPosition(wfTime: Duration)

    fun setListener(tl: PlaybackListener?)

    val isStarted: Boolean
}
