/*
 * Adds to the base router a way to display one comment message.
 */
package ru.garrimex.guitarsongs.core.screens.songcomments;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface SongCommentsRouter extends BaseRouter {

    void showComment(String message);
}
