/*
 * Wraps a MediaPlayer as a Connection: each open restarts playback from the beginning, and release
 * frees the player.
 */
package ru.garrimex.guitarsongs.model

import android.media.MediaPlayer
import ru.garrimex.guitarsongs.core.model.Connection

internal class AudioPlayer(private val mediaPlayer: MediaPlayer) : Connection {

    override fun open() {
        mediaPlayer.seekTo(0)
        mediaPlayer.start()
    }

    override fun release() {
        mediaPlayer.release()
    }
}
