/*
 * Receives a BillingInteractor together with the BillingState it reports.
 */
package ru.garrimex.guitarsongs.screens.interactors;

import org.jetbrains.annotations.NotNull;

public interface InteractorCallback {
   void onResult(@NotNull BillingInteractor interactor, @NotNull BillingInteractor.BillingState state);
}
