/*
 * Adds nothing to SongsView, so implementers must fulfil the whole view contract.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface SongsPresenter extends SongsView {
}
