/*
 * One no-argument onCreate callback, which unlike LifecycleCallbacks has no matching onStop.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

public interface InvokeCallback {
    void onCreate();
}
