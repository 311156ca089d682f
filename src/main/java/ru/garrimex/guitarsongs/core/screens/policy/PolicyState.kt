/*
 * Immutable checkbox state for the four policies, with every box unchecked by default.
 * isPrivacyAndTermsAccepted is recomputed on each read and is true only when both the
 * privacy-policy and terms-of-service boxes are checked, so it is false with the defaults.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

data class PolicyState(
val isAcceptPrivacyPolicyChecked: Boolean = false,
val isAcceptTermsOfServiceChecked: Boolean = false,
val isAcceptCrashlyticsPrivacyPolicyChecked: Boolean = false,
val isAcceptAnalyticsPrivacyPolicyChecked: Boolean = false,
): ViewIntent {
    val isPrivacyAndTermsAccepted get() =
        isAcceptPrivacyPolicyChecked && isAcceptTermsOfServiceChecked

    // Строковое представление под коротким именем State
    override fun toString() =
        "State(isAcceptPrivacyPolicyChecked=$isAcceptPrivacyPolicyChecked, isAcceptTermsOfServiceChecked=$isAcceptTermsOfServiceChecked, isAcceptCrashlyticsPrivacyPolicyChecked=$isAcceptCrashlyticsPrivacyPolicyChecked, isAcceptAnalyticsPrivacyPolicyChecked=$isAcceptAnalyticsPrivacyPolicyChecked)"
}
