/*
 * Screen-package alias of SongTextInteractor that adds no members of its own.
 */
package ru.garrimex.guitarsongs.core.screens.interactors;

import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextInteractor;

public interface ScreenSongTextInteractor extends SongTextInteractor {
}
