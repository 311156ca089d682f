/*
 * Lists the events that PremiumFeaturesPresenter.handleEvent handles. ViewResumed supplies the
 * screen that later events depend on, and the dialog's three nullable values must all be present
 * for linking to start.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.NamedItem

sealed interface SettingsEvent2 {
    data class LinkInvoiceDialogDismissed(
        val invoiceId: String?,
        val cardMask: String?,
        val phoneMask: String?,
    ) : SettingsEvent2

    object BackClicked : SettingsEvent2
    object LinkAccountClicked : SettingsEvent2
    object PayInvoiceClicked : SettingsEvent2
    data class PurchaseClicked(val item: PurchaseItem) : SettingsEvent2
    data class ShowPurchaseOfferClicked(val purchaseOfferUrl: String) : SettingsEvent2
    data class ViewResumed(val screen: NamedItem) : SettingsEvent2
}
