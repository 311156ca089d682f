/*
 * Collects PremiumEffect values and shows each ShowMessage as a snackbar. emit delegates to
 * handleState and suspends until showSnackbar returns, so messages appear one at a time.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import androidx.compose.material.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

class SnackbarEventCollector(
    private val hostState: SnackbarHostState
) : FlowCollector<PremiumEffect> {

    suspend fun handleState(state: PremiumEffect) {
        when (state) {
            is PremiumEffect.ShowMessage -> hostState.showSnackbar(
                message = state.message,
            )
        }
    }

    override suspend fun emit(value: PremiumEffect) = handleState(value)
}
