/*
 * Single-method callback whose dismiss takes no arguments, so a lambda can implement it.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

public interface DismissListener {
    void dismiss();
}
