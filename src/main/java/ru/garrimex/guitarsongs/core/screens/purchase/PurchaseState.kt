/*
 * Holds the purchase screen's displayed product details and derives which policy text to show from
 * the localizer and the optional policy type.
 */
package ru.garrimex.guitarsongs.core.screens.purchase

import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent
import ru.garrimex.guitarsongs.core.utils.Localizer

data class PurchaseState(
    private val localizer: Localizer,
    val title: String = "",
    val description: String = "",
    val price: String = "",
    val policyType: PolicyType? = null,
) : ViewIntent {

    /**
     * Any non-null policy type selects the agreement text, while null selects the default text;
     * evaluated once per instance, including each copy.
     */
    val policyText = policyType?.let { localizer.policyAgreementText() } ?: localizer.defaultPolicyText()

    override fun toString(): String =
        "State(localizer=$localizer, title=$title, description=$description, price=$price, policyType=$policyType)"
}
