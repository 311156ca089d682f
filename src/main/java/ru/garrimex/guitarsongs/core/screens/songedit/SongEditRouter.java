/*
 * Reports the outcome of the song edit screen to navigation: saved or cancelled.
 */
package ru.garrimex.guitarsongs.core.screens.songedit;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface SongEditRouter extends BaseRouter {

    void onSaved();

    void onCancel();
}
