/*
 * Marker presenter type for song text screens, adding nothing to BasePresenter.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter;

public interface SongTextBasePresenter extends BasePresenter {
}
