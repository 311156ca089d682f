/*
 * Shows a list of comments and declares a Listener callback that receives the selected comment's
 * text.
 */
package ru.garrimex.guitarsongs.core.screens.songcomments;

import java.util.List;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SongCommentsView extends BaseView {

    void showComments(List comments);

    interface Listener {

        void onCommentSelected(String comment);
    }
}
