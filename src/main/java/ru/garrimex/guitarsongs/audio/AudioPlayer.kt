/*
 * Wraps one Android MediaPlayer at a time to play a file path, pause and resume it, step 5 seconds
 * back or forward, and stop. The player's own callbacks move a single PlaybackState field, and
 * setState reports each change to one optional StateListener. play() always releases any earlier
 * player before it creates a new one, unless it is resuming the same paused path. releasePlayer()
 * is the one teardown path, used by stop() and by normal completion.
 */
package ru.garrimex.guitarsongs.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.audio.PlaybackState
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.utils.showLocalizedToast
import ru.garrimex.guitarsongs.platform.AndroidPlatform

class AudioPlayer(
    override val scope: Scope,
    private val gsContext: AndroidPlatform,
    private val logger: Logger
) : KoinScopeComponent,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener {
    interface StateListener {
        fun onStateChanged(audioPlayer: AudioPlayer, state: PlaybackState)
    }

    /**
     * Null whenever nothing is loaded; every control method uses safe calls, so calling it while
     * stopped does nothing to the player.
     */
    private var player: MediaPlayer? = null
    private val context: Context = gsContext.context
    private var stateListener: StateListener? = null
    /**
     * Remembered only so that play() can tell a resume of the paused file from a new file.
     */
    private var currentFilePath: String = ""
    private var state: PlaybackState = PlaybackState.Stopped

    private fun releasePlayer() {
        // The state is set before teardown, so the listener hears Stopped even when there is no
        // player to release.
        setState(PlaybackState.Stopped)
        player?.let {
            // The callbacks are detached before stop and release, so the released instance cannot
            // call back into this object.
            it.setOnPreparedListener(null)
            it.setOnErrorListener(null)
            it.setOnCompletionListener(null)
            it.stop()
            it.release()
            player = null
        }
    }

    private fun setState(newState: PlaybackState) {
        val oldState = state
        // Repeated transitions to the same state are dropped, so the listener sees only real
        // changes.
        if (oldState != newState) {
            debug(logger, "AudioPlayer:: state: $oldState(${oldState.ordinal}) -> $newState(${newState.ordinal})")
            state = newState
            stateListener?.onStateChanged(this, newState)
        }
    }
    fun setStateListener(listener: StateListener?) {
        stateListener = listener
        // Pushes the current state at once, so a newly attached listener does not wait for the
        // next change.
        listener?.onStateChanged(this, state)
    }

    override fun onCompletion(mp: MediaPlayer) {
        debug(logger, "AudioPlayer:: onCompletion")
        releasePlayer()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        error(logger, "AudioPlayer:: error $what, $extra")
        context.showLocalizedToast(gsContext.localizer, what)
        setState(PlaybackState.Stopped)
        // Returning false makes MediaPlayer go on to call onCompletion, which then releases the
        // player.
        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        debug(logger, "AudioPlayer:: onPrepared")
        setState(PlaybackState.Playing)
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        // Both seek methods pause before seeking, and playback restarts here once the seek
        // finishes.
        mp.start()
        setState(PlaybackState.Playing)
    }

    fun rewind() {
        player?.pause()
        player?.let {
            val current = it.currentPosition
            // For example, at 12000 ms this seeks to 7000 ms. Playback resumes in onSeekComplete.
            player?.seekTo(current - 5000)
        }
    }

    fun play(filepath: String) {
        debug(logger, "play $filepath, state = ${state.ordinal}")
        if (filepath.isEmpty()) return

        // Resuming a paused player keeps its position. A different path while paused falls through
        // and starts that file from the beginning.
        if (state == PlaybackState.Paused && filepath == currentFilePath)
        {
            player?.start()
            setState(PlaybackState.Playing)
            return
        }

        releasePlayer()
        currentFilePath = filepath
        // MediaPlayer.create returns null when the source cannot be opened. In that case player
        // stays null after the release above.
        player = MediaPlayer.create(context, Uri.parse(filepath))?.also {
            debug(logger, "AudioPlayer:: start")

            it.setOnPreparedListener(this)
            it.setOnCompletionListener(this)
            it.setOnErrorListener(this)
            it.setOnSeekCompleteListener(this)

            it.start()
        }
    }

    fun pause() {
        debug(logger, "AudioPlayer:: pause")
        player?.pause()
        // The state becomes Paused even when no player exists.
        setState(PlaybackState.Paused)
    }

    fun seekForward() {
        player?.pause()
        player?.let {
            val current = it.currentPosition
            player?.seekTo(current + 5000)
        }
    }

    fun stop() {
        debug(logger, "AudioPlayer:: stop")
        releasePlayer()
    }

    fun getState() = state
}
