/*
 * BaseRouter plus opening a purchase for a BillingProduct, and a back step.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

import ru.garrimex.guitarsongs.core.billing.BillingProduct;

public interface BillingRouter extends BaseRouter {
    void openPurchase(BillingProduct product);
    void goBack2();
}
