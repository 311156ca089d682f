/*
 * Extends ScreenArgs and registers a PlayerControlHandler through setControlHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface PlayerControlView extends ScreenArgs {
    void setControlHandler(PlayerControlHandler handler);
}
