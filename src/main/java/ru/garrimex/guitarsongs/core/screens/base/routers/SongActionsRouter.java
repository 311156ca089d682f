/*
 * Song action routing: comments, share, report and add take a SongAuthor, edit takes nothing, and
 * ExitRouter adds a back callback.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

import ru.garrimex.guitarsongs.core.entities.SongAuthor;
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsRouter;

public interface SongActionsRouter extends SongCommentsRouter, ExitRouter {
    void openComments(SongAuthor song);

    void openSongEdit();
    void openSongShare(SongAuthor songAuthor);
    void openSongReport(SongAuthor songAuthor);
    void openSongAdd(SongAuthor model);
}
