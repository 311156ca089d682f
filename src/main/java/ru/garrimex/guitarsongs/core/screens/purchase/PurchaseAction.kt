/*
 * Defines the closed set of actions for a purchase screen; only initialization carries product
 * details, and a link click carries the clicked policy type.
 */
package ru.garrimex.guitarsongs.core.screens.purchase

import ru.garrimex.guitarsongs.core.model.PolicyType

sealed interface PurchaseAction {

    data class Initialized(
        val title: String,
        val description: String,
        val price: String,
        val policyType: PolicyType?
    ) : PurchaseAction

    object Dismissed : PurchaseAction

    object Confirmed : PurchaseAction

    data class OfferLinkClicked(val policyType: PolicyType) : PurchaseAction
}
