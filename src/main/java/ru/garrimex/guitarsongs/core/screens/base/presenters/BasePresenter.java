/*
 * Presenter contract layered on SongListData: lifecycle hooks, attaching and detaching a view,
 * linking a ScreenPresenter, song and selection updates, and per-position and per-MenuAction
 * checks.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import java.util.List;

import ru.garrimex.guitarsongs.core.MotionEventWrapper;
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction;
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.base.SongListData;

public interface BasePresenter extends SongListData {
    void setSongs(ItemAction part, List<Integer> songs);

    void clearSelection();

    /**
     * Paired with detachView, which takes no argument.
     */
    void attachView(BaseView baseView);

    void updateSongs(List<Integer> selectedSong);

    void onStart();

    boolean isSongAllowed(MotionEventWrapper motionEventWrapper);

    boolean isSelected(int position);

    boolean isItemEnabled(int position);

    void onResume();

    boolean isFeatureAvailable(MenuAction menuAction);

    void onCreate();

    void detachView();

    /**
     * Takes a ScreenPresenter, itself a BasePresenter, so presenters can be linked to each other.
     */
    void attachPresenter(ScreenPresenter presenter);

    void onBackPressed();

    boolean isFeatureEnabled(MenuAction menuAction);

    void setEnabled(boolean b);
}
