/*
 * Joins ExtendedView and ErrorView into one contract for the main presenter, adding no members.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters;

import ru.garrimex.guitarsongs.core.screens.base.ErrorView;
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView;

public interface MainPresenterContract extends ExtendedView, ErrorView {
}
