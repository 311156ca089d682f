/*
 * Callback whose onConnected receives a ConnectView, the type that accepts this handler through
 * setConnectHandler.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface ConnectHandler {
    void onConnected(ConnectView view);
}
