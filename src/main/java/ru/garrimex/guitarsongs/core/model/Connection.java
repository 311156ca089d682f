/*
 * Connection with a separate open step and release step.
 */
package ru.garrimex.guitarsongs.core.model;

public interface Connection {
    void open();
    void release();
}
