/*
 * Extends ScreenArgs and registers an ItemSelectionHandler through setSelectionHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ItemSelectionView extends ScreenArgs {
    void setSelectionHandler(ItemSelectionHandler handler);
}
