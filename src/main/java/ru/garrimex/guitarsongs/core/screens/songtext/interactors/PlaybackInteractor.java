/*
 * Exposes playback updates as an Observable stream of SongData values; it also extends KoinAware.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;

public interface PlaybackInteractor extends KoinAware {

    Observable<SongData> getPlaybackEvents();
}
