/*
 * Extends ScreenArgs and registers a ToggleStateListener through setStateListener.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface ToggleDialogView extends ScreenArgs {
    void setStateListener(ToggleStateListener listener);
}
