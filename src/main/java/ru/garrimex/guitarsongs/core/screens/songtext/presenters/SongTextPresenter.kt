/*
 * Drives the audio controls of a song text screen. When a controls view is attached, it subscribes
 * to player state events and to song-change events. Each song change cancels the previous link
 * lookup, loads an audio link for the new song, then starts, replaces or stops the player
 * according to the stored autoplay flag, and refreshes which buttons are visible. Start and stop
 * set and clear that flag, and onCreate resumes playback when it is set.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.audio.PlaybackState
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.AudioPlayerInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextLoader

class SongTextPresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val audioLinkLoaderInteractor: SongTextLoader,
    private val audioInteractor: AudioPlayerInteractor
) : BasePresenter2(scope) {

    /**
     * Holds the in-flight link lookup so that a newer song change can cancel it before starting
     * its own; it is disposed again on detach.
     */
    private var linkDisposable: Disposable? = null
    /**
     * Audio link for the current song; empty means no audio is available, which hides the controls
     * and makes start fall back to the player's current source.
     */
    private var link: String = ""
    private var view: SongTextControlsView? = null
    private var song: SongAuthor? = null

    init {
        // The handler returns true only when it accepted the view as a controls view, and false
        // otherwise.
        registerViewHandler { view ->
            if (view is SongTextControlsView) {
                this@SongTextPresenter.view = view
                
                    audioInteractor.playbackEvents.subscribe(
                        { updateButtons(it) },
                        {
                            analytics.logException("APPDel", it)
                        }
                    ).addDisposable()
                
                    loadSongInteractor.playbackEvents.subscribe(
                        {
                            // Any event that is not GsSongData clears the song, which makes
                            // updateButtons hide the whole panel.
                            song = (it as? SongData.GsSongData)?.sa

                            linkDisposable?.dispose()
                            linkDisposable =
                                audioLinkLoaderInteractor.loadSong(song).subscribe {

                                    link = it
                                    val state = audioInteractor.getState()
                                    // With a non-empty link and autoplay on, the source is set
                                    // only if the player is stopped or holds a different link.
                                    // With autoplay off, a running player is stopped only when the
                                    // link is empty or differs from what it plays, so the same
                                    // song keeps playing.
                                    if (link.isNotEmpty() && isPlaybackRequested()) {
                                        if (state == PlaybackState.Stopped || link != audioInteractor.getText()) {
                                            audioInteractor.setSource(link)
                                        }
                                    } else if (state != PlaybackState.Stopped && (link.isEmpty() || link != audioInteractor.getText())) {
                                        audioInteractor.stop()
                                    }

                                    updateButtons(audioInteractor.getState())

                                }
                            // Refreshes right away for the new song, before the link lookup
                            // delivers its result.
                            updateButtons(audioInteractor.getState())
                        },
                        {
                            analytics.logException("APPDel2", it)
                        }
                    ).addDisposable()

                true
            } else {
                false
            }
        }
    }

    private fun pausePlayback() {
        audioInteractor.pause()
    }

    private fun startPlayback() {
        // Falls back to the player's current source when no link is loaded. It returns early,
        // leaving the requested flag unchanged, when there is no source at all or the player is
        // already playing.
        val sound: String = link.ifEmpty { audioInteractor.getText() }
        if (sound.isEmpty()) return
        if (audioInteractor.getState() == PlaybackState.Playing) return

        setPlaybackRequested(true)
        audioInteractor.setSource(sound)
    }

    private fun restartPlayback() {
        stopPlayback()
        startPlayback()
    }

    private fun stopPlayback() {
        setPlaybackRequested(false)
        audioInteractor.stop()
    }

    /**
     * The autoplay preference serves as the requested flag, so a stop clears autoplay and a start
     * sets it.
     */
    private fun isPlaybackRequested(): Boolean {
        return repository.shouldAutoplayAudio
    }

    private fun setPlaybackRequested(newValue: Boolean) {
        repository.shouldAutoplayAudio = newValue
    }

    private fun updateButtons(state: PlaybackState) {
        // Does nothing while no view is attached.
        val view = this.view ?: return
        // Without song details the whole audio panel is hidden
        val song = song?.song ?: run {
            view.setControlVisibility(SongTextControlsView.Control.RootView, false)

            return
        }

        val isStopped = state == PlaybackState.Stopped

        val play = state == PlaybackState.Playing

        // Example: with a link present and state Paused, the root, Play, Stop and both seek
        // buttons are shown and Pause is hidden; when Stopped, Play is the only button shown.
        val available = link.isNotEmpty()

        view.setControlVisibility(SongTextControlsView.Control.RootView, available)

        view.setControlVisibility(SongTextControlsView.Control.PlayButton, available && !play)
        view.setControlVisibility(SongTextControlsView.Control.PauseButton, available && play)
        view.setControlVisibility(SongTextControlsView.Control.StopButton, available && !isStopped)
        view.setControlVisibility(SongTextControlsView.Control.SeekRewind, available && !isStopped)
        view.setControlVisibility(SongTextControlsView.Control.SeekForward, available && !isStopped)
    }

    override fun clearSelection() {
        super.clearSelection()

        // Clearing the selection pauses rather than stops, so the requested flag stays set.
        pausePlayback()
    }

    fun onButtonClick(subView: SongTextControlsView.Control) {
        when (subView) {
            SongTextControlsView.Control.PlayButton -> startPlayback()
            SongTextControlsView.Control.StopButton -> stopPlayback()
            SongTextControlsView.Control.PauseButton -> pausePlayback()
            SongTextControlsView.Control.SeekRewind -> audioInteractor.play()
            SongTextControlsView.Control.SeekForward -> audioInteractor.seekForward()
            else -> TODO("Unknown button $subView")
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.RestartAudio -> {
                restartPlayback()

                true
            }

            else -> super.isFeatureAvailable(action)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Resumes playback on creation when the flag was left set.
        if (isPlaybackRequested()) {
            startPlayback()
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
        // Cancels the pending lookup so that a late link result no longer changes the player after
        // detach.
        linkDisposable?.dispose()
    }

}
