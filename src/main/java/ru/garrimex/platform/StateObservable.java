/*
 * Registers listeners that are told of state changes through a boolean offline flag.
 */
package ru.garrimex.platform;

public interface StateObservable {
    void addListener(StateListener listener);
    public interface StateListener {
        void onStateChanged(boolean offline);
    }
}
