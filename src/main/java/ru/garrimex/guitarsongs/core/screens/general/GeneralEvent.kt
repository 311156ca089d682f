/*
 * Events the general screen sends: plain objects for the two policy links, a resume event that
 * carries the screen, and show and opt-out clicks that carry a policy type.
 */
package ru.garrimex.guitarsongs.core.screens.general

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.model.PolicyType

sealed interface GeneralEvent {
    object AdditionalPoliciesClicked : GeneralEvent
    object AdsPolicyClicked : GeneralEvent
    data class ViewResumed(val screen: NamedItem) : GeneralEvent

    data class ShowPolicyClicked(val policyType: PolicyType) : GeneralEvent
    data class OptOutPolicyClicked(val policyType: PolicyType) : GeneralEvent
}
