/*
 * Audio playback control for song text: it accepts a source, offers play, pause, seek forward and
 * stop, and exposes the current PlaybackState both as a value and as an Observable stream.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.audio.PlaybackState;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;

public interface AudioPlayerInteractor extends KoinAware {

    void play();

    Observable<PlaybackState> getPlaybackEvents();

    PlaybackState getState();

    String getText();

    void setSource(String source);

    void pause();

    void seekForward();

    void stop();
}
