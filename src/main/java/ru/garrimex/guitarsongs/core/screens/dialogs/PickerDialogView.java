/*
 * Extends ScreenArgs and registers a PickerListener through setPickerListener.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs;

public interface PickerDialogView extends ScreenArgs {
    void setPickerListener(PickerListener listener);
}
