/*
 * Sealed set of four policy-screen events, so a when over it needs no else.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import ru.garrimex.guitarsongs.core.model.PolicyType

sealed interface PolicyEvent2{
    object Opened : PolicyEvent2
    data class OnPolicyTypeChanged(val policyType: PolicyType): PolicyEvent2
    object Accepted : PolicyEvent2
    object Declined : PolicyEvent2
}
