/*
 * Extends ScreenArgs and registers a ViewAttachHandler through setAttachHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ViewAttachView extends ScreenArgs {
    void setAttachHandler(ViewAttachHandler handler);
}
