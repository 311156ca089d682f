/*
 * Lists the user actions and resume events this settings code can receive: delete-account click,
 * dismiss and confirm, edits to email, password, verify code and the has-account checkbox, button
 * clicks, and resume with the current screen.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.NamedItem

sealed interface SettingsEvent3 {
    object DeleteAccountClicked : SettingsEvent3
    object DeleteAccountDismissed : SettingsEvent3
    object DeleteAccountConfirmed : SettingsEvent3
    data class EmailChanged(val email: String) : SettingsEvent3
    data class HasAccountCheckboxChanged(val hasAccount: Boolean) : SettingsEvent3
    data class PasswordChanged(val password: String) : SettingsEvent3 {
        /**
         * Replaces the data class's generated toString, which would print the password in clear.
         * VerifyCodeChanged does the same for its code.
         */
        override fun toString(): String = "PasswordChanged(password=***)"
    }
    object ResendCodeClicked : SettingsEvent3
    object SubmitClicked : SettingsEvent3
    object SignInWithGoogleClicked : SettingsEvent3
    object SignOutClicked : SettingsEvent3
    data class VerifyCodeChanged(val verifyCode: String) : SettingsEvent3 {
        override fun toString(): String = "VerifyCodeChanged(verifyCode=***)"
    }
    data class ViewResumed(val screen: NamedItem) : SettingsEvent3
}
