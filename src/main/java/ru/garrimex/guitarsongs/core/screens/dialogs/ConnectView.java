/*
 * Extends ScreenArgs, and its only addition is setConnectHandler for a ConnectHandler callback.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ConnectView extends ScreenArgs {
    void setConnectHandler(ConnectHandler handler);
}
