/*
 * Keeps BillingManager states per BillingServer: read a state, save a Ready one, or remove an
 * entry.
 */
package ru.garrimex.guitarsongs.billing;

import ru.garrimex.guitarsongs.core.entities.enums.BillingServer;

public interface ProductStateStore {
    BillingManager.BillingState getState(BillingServer billingServer);

    void removeProduct(BillingServer billingServer);

    void saveState(BillingServer billingServer, BillingManager.BillingState.Ready state);
}
