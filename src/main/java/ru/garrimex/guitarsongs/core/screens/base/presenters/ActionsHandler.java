/*
 * Search and filter callbacks; only onClear has a default, which is a no-op.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

public interface ActionsHandler {
    void onSearch(String query);
    default void onClear() {}
    void onFilterChanged(String newList);
}
