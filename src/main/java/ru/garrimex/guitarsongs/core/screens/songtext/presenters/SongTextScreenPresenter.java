/*
 * Marker for the song text screen presenter, adding nothing to BasePresenter.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter;

public interface SongTextScreenPresenter extends BasePresenter {
}
