/*
 * The start, progress and end callbacks each receive the PickerDialogView, and only onPickProgress
 * adds an int step.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface PickerListener {
    void onPickStart(PickerDialogView view);
    void onPickProgress(PickerDialogView view, int step);
    void onPickEnd(PickerDialogView view);
}
