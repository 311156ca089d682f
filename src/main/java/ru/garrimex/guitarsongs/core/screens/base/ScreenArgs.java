/*
 * Marker with no members; SongListData.select takes one as its argument.
 */
package ru.garrimex.guitarsongs.core.screens.base;

public interface ScreenArgs {
}
