/*
 * Single callback that passes the ToggleDialogView and a boolean state, so a lambda can implement
 * it.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface ToggleStateListener {
    void onStateChanged(ToggleDialogView view, boolean state);
}
