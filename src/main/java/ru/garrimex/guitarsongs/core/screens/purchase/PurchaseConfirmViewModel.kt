/*
 * Holds the confirmation dialog's state and turns each user action into a state update, a router
 * call or a one-shot effect. The first state is built from the localizer. Initialized then fills
 * in the content through the reducer, and later actions read currentState. Both Dismissed and
 * Confirmed end with a Finish effect that carries whether the user accepted.
 */
package ru.garrimex.guitarsongs.core.screens.purchase

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.routers.SongRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.applyPolicy
import ru.garrimex.guitarsongs.core.utils.Localizer

class PurchaseConfirmViewModel(
    scope: Scope,
    localizer: Localizer,
    private val policyInteractor: PolicyConsentManager,
    private val router: SongRouter
) : MviStore<PurchaseState, PurchaseAction, PurchaseIntent>(
    scope,
    PurchaseState(localizer = localizer)  // ← Начальное состояние
) {

    override fun handleEvent(event: PurchaseAction) {
        when (event) {
            is PurchaseAction.Initialized -> {
                // Загрузить контент в состояние
                setState { reduceState(event) }
            }

            is PurchaseAction.OfferLinkClicked -> {
                // Opens the policy through the router; state is not changed and no effect is sent,
                // so the dialog stays open.
                router.applyPolicy(event.policyType)
            }

            is PurchaseAction.Dismissed -> {
                sendEffect(PurchaseIntent.Finish(false))
            }

            is PurchaseAction.Confirmed -> {
                // Consent is recorded only when a policy type exists, and the call happens before
                // Finish(true) is sent.
                val type = currentState.policyType
                if ( type != null ) {
                    policyInteractor.acceptPolicy(type, currentState.policyText)
                }
                sendEffect(PurchaseIntent.Finish(true))
            }
        }
    }

    /**
     * Редьсер: преобразует PurchaseAction → PurchaseState
     */
    private fun PurchaseState.reduceState(action: PurchaseAction.Initialized): PurchaseState {
        // policyText is not part of this copy, so it keeps its value from the initial state.
        return this.copy(
            title = action.title,
            description = action.description,
            price = action.price,
            policyType = action.policyType
        )
    }
}
