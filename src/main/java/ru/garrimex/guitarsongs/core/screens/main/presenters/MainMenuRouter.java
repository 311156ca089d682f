/*
 * Base view that receives menu actions identified by a string.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface MainMenuRouter extends BaseView {
    void onMenuAction(String action);
}
