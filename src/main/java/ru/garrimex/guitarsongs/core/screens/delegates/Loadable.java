/*
 * Single-method callback that declares only a no-argument onPause, so a lambda can implement it.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

public interface Loadable {
    void onPause();
}
