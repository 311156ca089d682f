/*
 * onTabChanged passes the dialog and a LibraryTab, while onTabReset passes only the dialog.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface TabListener {
    void onTabChanged(TabsDialogView tabsDialogView, LibraryTab tab);

    void onTabReset(TabsDialogView tabsDialogView);
}
