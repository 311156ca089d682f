/*
 * Extends ScreenArgs and registers a PlayerStateHandler through setStateHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface PlayerStateView extends ScreenArgs {
    void setStateHandler(PlayerStateHandler handler);
}
