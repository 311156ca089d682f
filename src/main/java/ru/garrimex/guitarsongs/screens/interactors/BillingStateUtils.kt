/*
 * Classifies billing states as terminal; Closed, Initialized and both recoverable and
 * unrecoverable errors return false.
 */
package ru.garrimex.guitarsongs.screens.interactors

fun BillingInteractor.BillingState.isTerminal(): Boolean {
    return when (this) {
        BillingInteractor.BillingState.Disposed,
        BillingInteractor.BillingState.NotInitialized,
        BillingInteractor.BillingState.Uninitialized,
        BillingInteractor.BillingState.Initializing -> true
        else -> false
    }
}
