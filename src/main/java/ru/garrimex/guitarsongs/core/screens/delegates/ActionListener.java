/*
 * Single-method callback: onAction takes no arguments and returns nothing, so a lambda can
 * implement it.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

public interface ActionListener {
    void onAction();
}
