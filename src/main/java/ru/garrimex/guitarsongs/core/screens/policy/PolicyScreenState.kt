/*
 * Holds one policy's screen data. The accept button is enabled by default only for policies that
 * are not required, and the texts are read from the localizer once, when the object is built.
 * Those texts are body properties, so equals, copy and the custom toString leave them out.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent
import ru.garrimex.guitarsongs.core.utils.Localizer

data class PolicyScreenState(
    val localizer: Localizer,
    val policyType: PolicyType,
    val isAcceptButtonEnabled:Boolean=  !policyType.required
): ViewIntent {
    val policyTitle = policyType.getLocalizedBody(localizer)
    val policyDescription =  policyType.getLocalizedTitle(localizer)
    val labelOne= localizer.labelOne()
    val labelTwo= localizer.labelTwo()
    val labelThree = localizer.labelThree()
    val acceptButtonText = localizer.acceptButtonText()

    // Строковое представление под коротким именем State
    override fun toString() =
        "State(localizer=$localizer, policyType=$policyType, isAcceptButtonEnabled=$isAcceptButtonEnabled)"
}
