/*
 * Marker type naming the settings screen presenter; it adds nothing to ScreenPresenter.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenPresenter;

public interface SettingsPresenter extends ScreenPresenter {
}
