/*
 * Runs the policy consent screen as an MVI store holding a PolicyState. Toggle options flip one
 * checkbox flag through copy, and open options route to a policy document through the router.
 * Accept turns the current checkboxes into consent records, writes them to the consent manager,
 * and then emits an effect.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.routers.SongRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.applyPolicy
import ru.garrimex.guitarsongs.core.utils.Localizer

class PolicyPresenter(
scope: Scope,
private val localizer: Localizer,
private val policyInteractor: PolicyConsentManager,
private val router: SongRouter,
): MviStore<PolicyState, PolicyOption, PolicyEvent>(scope, PolicyState()) {

private fun savePolicies() {
    // Формируем объекты политик для сохранения
    val language = localizer.buttonText()
    // Read once so that both sets are built from the same state snapshot.
    val state = currentState

    // Insertion-ordered set. Example: with privacy, terms and analytics checked and crashlytics
    // unchecked, accepted is {PrivacyPolicy, TermsOfService, AnalyticsPrivacyPolicy} and declined
    // is {CrashlyticsPrivacyPolicy}.
    val accepted = linkedSetOf<PolicyType>().apply {
        if (state.isAcceptPrivacyPolicyChecked) add(PolicyType.PrivacyPolicy)
        if (state.isAcceptTermsOfServiceChecked) add(PolicyType.TermsOfService)
        if (state.isAcceptCrashlyticsPrivacyPolicyChecked) add(PolicyType.CrashlyticsPrivacyPolicy)
        if (state.isAcceptAnalyticsPrivacyPolicyChecked) add(PolicyType.AnalyticsPrivacyPolicy)
    }
     // Only the two optional policies can be declined; an unchecked privacy policy or terms of
     // service is left out of both sets.
     val declined = linkedSetOf<PolicyType>().apply {
         if (!state.isAcceptCrashlyticsPrivacyPolicyChecked) add(PolicyType.CrashlyticsPrivacyPolicy)
         if (!state.isAcceptAnalyticsPrivacyPolicyChecked) add(PolicyType.AnalyticsPrivacyPolicy)
     }

    // Сохраняем
    policyInteractor.acceptPolicies(accepted, language) ; policyInteractor.setPolicies(declined)

    sendEffect(PolicyEvent.PolicyOpened.INSTANCE)
}

    /**
     * The open options navigate without touching state; only the four toggles change it.
     */
    override fun handleEvent(event: PolicyOption) {
        when (event) {
            is PolicyOption.ToggleAnalyticsPrivacyPolicy -> setState { copy(isAcceptAnalyticsPrivacyPolicyChecked = !isAcceptAnalyticsPrivacyPolicyChecked) }
            is PolicyOption.ToggleCrashlyticsPrivacyPolicy -> setState { copy(isAcceptCrashlyticsPrivacyPolicyChecked = !isAcceptCrashlyticsPrivacyPolicyChecked)}
            is PolicyOption.TogglePrivacyPolicy -> setState { copy(isAcceptPrivacyPolicyChecked = !isAcceptPrivacyPolicyChecked) }
            is PolicyOption.ToggleTermsOfService -> setState { copy(isAcceptTermsOfServiceChecked = !isAcceptTermsOfServiceChecked) }
            is PolicyOption.OpenAnalyticsPrivacyPolicy -> router.applyPolicy(PolicyType.AnalyticsPrivacyPolicy)
            is PolicyOption.Accept -> savePolicies()
            is PolicyOption.OpenCrashlyticsPrivacyPolicy -> router.applyPolicy(PolicyType.CrashlyticsPrivacyPolicy)
            is PolicyOption.OpenPrivacyPolicy -> router.applyPolicy(PolicyType.PrivacyPolicy)
            is PolicyOption.OpenTermsOfService -> router.applyPolicy(PolicyType.TermsOfService)
        }

    }
}
