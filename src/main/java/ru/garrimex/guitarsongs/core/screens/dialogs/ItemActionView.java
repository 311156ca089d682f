/*
 * Extends ScreenArgs and accepts an ItemActionHandler through setItemActionHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ItemActionView extends ScreenArgs {
    void setItemActionHandler(ItemActionHandler handler);
}
