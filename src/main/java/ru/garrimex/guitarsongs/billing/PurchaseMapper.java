/*
 * Builds a BillingManager that reports to the given PurchaseListener.
 */
package ru.garrimex.guitarsongs.billing;

public interface PurchaseMapper {
    BillingManager toPurchase(PurchaseListener listener);
}
