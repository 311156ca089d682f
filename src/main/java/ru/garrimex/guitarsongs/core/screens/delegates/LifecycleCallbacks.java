/*
 * Pairs onCreate with onStop so one implementer receives both no-argument calls.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

public interface LifecycleCallbacks {
    void onCreate();

    void onStop();
}
