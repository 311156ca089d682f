/*
 * Creates an AudioPlayer around a MediaPlayer loaded from the StyleIds.sound resource, or returns
 * null when that player cannot be created.
 */
package ru.garrimex.guitarsongs.model

import android.media.MediaPlayer
import ru.garrimex.guitarsongs.StyleIds
import ru.garrimex.guitarsongs.core.model.Connection
import ru.garrimex.guitarsongs.core.model.ConnectionFactory
import ru.garrimex.platform.ContextHolder
import ru.garrimex.platform.toContext

internal class AudioPlayerFactory(
    private val gsContext: ContextHolder
) : ConnectionFactory {
    override fun create(): Connection? {
        val mediaPlayer = MediaPlayer.create(gsContext.toContext(), StyleIds.sound)
        // MediaPlayer.create returns null when creation or preparation fails, so callers must
        // handle a null Connection.
        return if (mediaPlayer != null) AudioPlayer(mediaPlayer) else null
    }
}
