/*
 * Adds three things to BillingRouter: opening a screen by its string id, toggling a busy flag, and
 * openNext.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.routers.BillingRouter;

public interface MainRouterDelegate extends BillingRouter {
    void openScreen(String screenId);
    void setBusy(boolean isBusy);
    void openNext();
}
