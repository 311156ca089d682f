/*
 * Two no-argument callbacks, onPositive and onNegative, so a lambda cannot implement it.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface DialogButtonListener {
    void onPositive();

    void onNegative();
}
