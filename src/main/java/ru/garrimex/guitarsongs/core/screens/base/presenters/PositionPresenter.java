/*
 * Click callbacks by position; the long click defaults to a no-op.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

public interface PositionPresenter extends BasePresenter {
    void onItemClick(int i);

    default void onItemLongClick(int i) {}
}
