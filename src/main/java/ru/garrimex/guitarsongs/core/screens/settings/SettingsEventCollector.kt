/*
 * Turns one-off settings screen effects into UI actions: it moves focus to the email, password or
 * verification code field, hides the keyboard and shows a snackbar, or calls onEmpty. Each effect
 * waits 100 ms first. showSnackbar suspends until the message is dismissed, so later effects wait
 * meanwhile.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class SettingsEventCollector(
	private val controller: SoftwareKeyboardController?,
	private val state: SnackbarHostState,
	private val emailRequester: FocusRequester,
	private val passwordRequester: FocusRequester,
	private val verifyCodeRequester: FocusRequester,
	private val onEmpty: () -> Unit
) : FlowCollector<SettingsEffect> {
	
	override suspend fun emit(value: SettingsEffect) {
		handleEvent(value)
	}
	
	private suspend fun handleEvent(event: SettingsEffect) {
		delay(100L)
		when (event) {
			is SettingsEffect.RequestFocus ->
				when (event.field) {
					AccountChangeStep.Email -> emailRequester
					AccountChangeStep.Password -> passwordRequester
					AccountChangeStep.VerifyCode -> verifyCodeRequester
				}.requestFocus()
			is SettingsEffect.ShowToast -> {
				// A null controller skips hiding the keyboard, and the snackbar is still shown.
				controller?.hide()
				state.showSnackbar(event.message)
			}
			SettingsEffect.Empty -> onEmpty()
		}
	}
}
