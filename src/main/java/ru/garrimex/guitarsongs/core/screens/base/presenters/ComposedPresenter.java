/*
 * Joins ScreenPresenter and PositionPresenter, both BasePresenters, and exposes an ItemList via
 * getRouter.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import ru.garrimex.guitarsongs.core.screens.base.ItemList;

public interface ComposedPresenter extends ScreenPresenter, PositionPresenter {
    ItemList getRouter();
}
