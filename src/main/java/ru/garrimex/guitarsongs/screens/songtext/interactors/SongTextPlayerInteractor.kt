/*
 * Wraps one AudioPlayer that is created on first use and publishes its playback states. Registered
 * as the player's state listener, it forwards each state to a subject that starts at Stopped. Only
 * setSource creates the player, so every other control does nothing before that call. Closing the
 * scope stops and detaches the player and disposes the subject.
 */
package ru.garrimex.guitarsongs.screens.songtext.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.observable.ObservableSubject
import ru.garrimex.guitarsongs.audio.AudioPlayer
import ru.garrimex.guitarsongs.core.audio.PlaybackState
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.AudioPlayerInteractor

internal class SongTextPlayerInteractor(scope: Scope) :
        BaseInteractor(scope),
        AudioPlayerInteractor,
        AudioPlayer.StateListener {

    private var player: AudioPlayer? = null
    private val stateObservable = ObservableSubject<PlaybackState>("apiss", PlaybackState.Stopped)
    private var link = ""

    override fun onStateChanged(player: AudioPlayer, state: PlaybackState) {
        stateObservable.set(state)
    }

    override fun getPlaybackEvents(): Observable<PlaybackState> {
        return stateObservable
    }

    override fun onScopeClosed() {
        player?.stop()
        // The listener is cleared so the player stops calling onStateChanged into the subject
        // disposed below.
        player?.setStateListener(null)
        player = null
        stateObservable.dispose()
    }

    fun setLink(link: String) {
        this.link = link
    }

    override fun getState(): PlaybackState {
        // The state is Stopped while no player exists.
        return player?.getState() ?: PlaybackState.Stopped
    }

    override fun getText(): String {
        return link
    }

    /**
     * This calls rewind on the existing player and does nothing before setSource has created one.
     */
    override fun play() {
        player?.rewind()
    }

    override fun setSource(link: String) {
        // The first call resolves an AudioPlayer from the scope and attaches this object as its
        // listener, and later calls reuse that player.
        val player = player ?: scope.get<AudioPlayer>().also {
            player = it
            player?.setStateListener(this)
        }
        player.play(link)
        setLink(link)
    }

    override fun pause() {
        player?.pause()
    }

    override fun seekForward() {
        player?.seekForward()
    }

    override fun stop() {
        player?.stop()
    }
}
