/*
 * Single-method callback that declares only a no-argument onResume, so a lambda can implement it.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

public interface Refreshable {
    void onResume();
}
