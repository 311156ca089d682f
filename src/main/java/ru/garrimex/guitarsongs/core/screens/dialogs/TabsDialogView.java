/*
 * Extends ScreenArgs and registers a TabListener through setTabListener.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface TabsDialogView extends ScreenArgs {
    void setTabListener(TabListener tabListener);
}
