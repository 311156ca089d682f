/*
 * Navigation contract covering several areas: binding presenters, and opening, pushing, replacing
 * and closing screens. It also opens dialogs, URLs and a player, shares text and shows progress.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

import ru.garrimex.guitarsongs.core.NamedItem;
import ru.garrimex.guitarsongs.core.bundle.IntentBundle;
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter;
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter;

public interface BaseRouter {
    /**
     * Paired with unbindPresenter on the same ScreenRouter; attachListPresenter and
     * detachPresenter form the matching pair for BasePresenter.
     */
    void bindPresenter(ScreenRouter screenRouterPresenter);

    void openDialog(String input, String entriesList);
    void showResultOf(int resId, IntentBundle bundle);
    void closeScreen();
    void openPlayer(String title, String singerId);

    void shareText(String name, String content);
    /**
     * NamedItem is what BaseView extends, so a view can be passed here and to replaceScreen and
     * pushScreen.
     */
    void openScreen(NamedItem screen);
    void openBundleScreen(IntentBundle bundle);
    void setProgressVisible(boolean isLoading);
    void goToMain();
    void replaceScreen(NamedItem screenId);
    void pushScreen(NamedItem screenId);
    void attachListPresenter(BasePresenter basePresenter);

    void openUrl(String value);

    void detachPresenter(BasePresenter basePresenter);

    void unbindPresenter(ScreenRouter screenRouterPresenter);

    void openScreenWithAnimation(NamedItem screen, boolean animate);
}
