/*
 * Marker interface that extends BaseView without declaring any methods of its own.
 */
package ru.garrimex.guitarsongs.core.screens.dbinit;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface DbInitRouter extends BaseView {
}
