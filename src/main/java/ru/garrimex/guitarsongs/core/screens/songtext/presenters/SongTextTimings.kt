package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

object SongTextTimings {

    /**
     * A Kotlin Duration of 300 ms (javac saw only its raw long form).
     */
    val delay: Duration = 300.milliseconds
}
