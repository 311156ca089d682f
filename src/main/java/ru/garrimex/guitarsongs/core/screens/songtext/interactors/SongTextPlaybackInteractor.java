/*
 * Song-text-screen name for PlaybackInteractor, adding no members of its own.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

public interface SongTextPlaybackInteractor extends PlaybackInteractor {
}
