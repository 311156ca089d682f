/*
 * Marker interface that only extends ExtendedView and adds no members.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.ExtendedView;

public interface ContentDelegate extends ExtendedView {
}
