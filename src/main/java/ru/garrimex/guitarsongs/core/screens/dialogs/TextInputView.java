/*
 * Extends ScreenArgs and registers a TextInputHandler through setInputHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface TextInputView extends ScreenArgs {
    void setInputHandler(TextInputHandler handler);
}
