package ru.garrimex.guitarsongs.core.screens.dbinit;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.LoadingView;

/**
 * Combines BaseView and LoadingView, and adds text, progress visibility and an initialization
 * check.
 */
public interface DbInitView extends BaseView, LoadingView {
    void setText(String text);
    void setProgressVisible(boolean isVisible);
    boolean isDbInitialized();
}
