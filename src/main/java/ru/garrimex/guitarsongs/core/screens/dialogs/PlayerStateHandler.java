/*
 * Single callback, onStateRequested, that receives a PlayerStateView, so a lambda can implement
 * it.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface PlayerStateHandler {
    void onStateRequested(PlayerStateView stateView);
}
