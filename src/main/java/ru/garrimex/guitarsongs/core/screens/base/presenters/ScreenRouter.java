/*
 * Target that BaseRouter binds and unbinds. Only handleResult must be implemented, as setBusy and
 * onCloseDialog default to no-ops.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import ru.garrimex.guitarsongs.core.bundle.IntentBundle;
import ru.garrimex.guitarsongs.core.screens.base.ScreenType;

public interface ScreenRouter {
    default void setBusy(boolean z) {}

    default void onCloseDialog() {}

    void handleResult(ScreenType screenType, IntentBundle resultBundle);
}
