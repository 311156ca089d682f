/*
 * Defines one-off settings effects: request focus on an account-change field, show a toast, or do
 * nothing.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewState

sealed interface SettingsEffect : ViewState {
    data class RequestFocus(
        val field: AccountChangeStep,
    ) : SettingsEffect

    data class ShowToast(
        val message: String,
    ) : SettingsEffect
    object Empty : SettingsEffect
}
