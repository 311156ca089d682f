/*
 * Marker with no members for the state a view renders in mvi.
 */
package ru.garrimex.guitarsongs.core.screens.base.mvi;

public interface ViewState {
}
