/*
 * Receives billing callbacks: a manager's updated BillingState, a consume failure message, and a
 * service error with code and text.
 */
package ru.garrimex.guitarsongs.billing;

import ru.garrimex.guitarsongs.core.billing.BillingProduct;

public interface PurchaseListener {
    void onPurchaseUpdated(BillingManager manager, BillingManager.BillingState state);

    void onConsumeError(BillingProduct billingProduct, String message);

    void onServiceError(BillingProduct payHelper, int code, String subscription);
}
