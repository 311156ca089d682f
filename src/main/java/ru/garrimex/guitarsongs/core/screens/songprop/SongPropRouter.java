package ru.garrimex.guitarsongs.core.screens.songprop;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

/**
 * Adds no methods; the song properties screen needs only the BaseRouter routes.
 */
public interface SongPropRouter extends BaseRouter {
}
