/*
 * Marker interface that only extends SongsView and declares no members of its own.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface ScreenDelegate extends SongsView {
}
