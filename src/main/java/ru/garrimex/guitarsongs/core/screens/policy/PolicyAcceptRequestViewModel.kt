/*
 * An MVI store that holds the consent screen's state, turns PolicyEvent2 events into state
 * changes, and ends with a PolicyCompletion effect. It starts on AnalyticsPrivacyPolicy. Opened
 * routes to that policy, and then Accepted or Declined records the choice through
 * PolicyConsentManager and emits PolicyFinish with true or false.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.routers.SongRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.applyPolicy
import ru.garrimex.guitarsongs.core.utils.Localizer

class PolicyAcceptRequestViewModel(
    scope: Scope,
    localizer: Localizer,
    private val interactor: PolicyConsentManager,
    private val router: SongRouter
) : MviStore<PolicyScreenState, PolicyEvent2, PolicyCompletion>(
    scope,
    PolicyScreenState(
        localizer = localizer,
        PolicyType.AnalyticsPrivacyPolicy
    )
) {
    override fun handleEvent(event: PolicyEvent2) {
        when(event) {
            is PolicyEvent2.OnPolicyTypeChanged -> setState { copy(policyType = event.policyType) }
            is PolicyEvent2.Opened -> {
                // The policy type is read from currentState, so OnPolicyTypeChanged must arrive
                // before Opened to show a different policy.
                router.applyPolicy(currentState.policyType)
                setState { copy(isAcceptButtonEnabled = true) }
            }
            is PolicyEvent2.Accepted -> {
                // The choice is stored before the finish effect is sent, so whatever reacts to
                // PolicyFinish(true) already finds the consent recorded.
                interactor.acceptPolicy(currentState.policyType, currentState.acceptButtonText)
                sendEffect(PolicyCompletion.PolicyFinish(true))
            }
            is PolicyEvent2.Declined -> {
                interactor.setPolicy(currentState.policyType)
                sendEffect(PolicyCompletion.PolicyFinish(false))
            }
        }
    }
}
