/*
 * Extends ScreenArgs and registers a ListItemHandler through setListHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ListDialogView extends ScreenArgs {
    void setListHandler(ListItemHandler handler);
}
