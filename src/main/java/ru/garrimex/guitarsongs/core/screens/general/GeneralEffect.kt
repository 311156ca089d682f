package ru.garrimex.guitarsongs.core.screens.general

import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewState

/**
 * One-off effects of the information screen; InfoScreen shows each message in its snackbar.
 */
sealed interface GeneralEffect : ViewState {
    data class ShowMessage(val message: String) : GeneralEffect
}
