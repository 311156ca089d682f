/*
 * Shows a prompt with an isInteractive flag, takes a DialogButtonListener for its buttons, and
 * declares close().
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface MessageDialogView extends ScreenArgs {
    void showPrompt(String message, boolean isInteractive);
    void setButtonListener(DialogButtonListener listener);
    void close();
}
