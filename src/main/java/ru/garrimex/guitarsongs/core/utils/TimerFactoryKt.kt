/*
 * Builds a HandlerTimer with its listener already set; the lambda form forwards only onProgress.
 */
package ru.garrimex.guitarsongs.core.utils

fun createTimer(onTimerEvent: () -> Unit): HandlerTimer = createTimer(object : PlaybackListener {
        override fun onProgress() {
            onTimerEvent()
        }
    })

fun createTimer(observer: PlaybackListener): HandlerTimer = HandlerTimer().apply {
        setListener(observer)
    }
