/*
 * Adds a parameterless refresh callback to ItemView, and through it inherits all of BaseView.
 */
package ru.garrimex.guitarsongs.core.screens.base;

public interface ExtendedView extends ItemView {
    void onRefresh();
}
