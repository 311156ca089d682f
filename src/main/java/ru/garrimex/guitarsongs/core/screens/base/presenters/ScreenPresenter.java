/*
 * Adds no members; it only combines BasePresenter with ActionsHandler's search and filter
 * callbacks.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

public interface ScreenPresenter extends BasePresenter, ActionsHandler {
}
