/*
 * Merges ten view interfaces, from BaseView and SearchView2 to the song text edit, paging,
 * scrolling, navigation, delay, layout and status views, into one type that a single class
 * implements, and adds invalidate().
 */
package ru.garrimex.guitarsongs.core.screens.songtext.views;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SearchView2;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextEditView;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextLayoutView;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextNavigationView;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPageView;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPresenter6;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextScrollableView;
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextStatusView;

public interface SongTextView extends
        BaseView,
        SearchView2,
        SongTextEditView,
        SongTextPresenter6,
        SongTextPageView,
        SongTextScrollableView,
        SongTextNavigationView,
        DelayTextView,
        SongTextLayoutView,
        SongTextStatusView {
    void invalidate();

    /**
     * Repeats DelayTextView's requestLayout(), so one implementing method satisfies both
     * declarations at once.
     */
    @Override
    void requestLayout();
}
