/*
 * Holds the account form's state: Google sign-in button visibility, current email, form inputs,
 * progress and delete-confirmation dialog flags, and the screen. Its toString prints every field
 * but passes password and verify code through mask.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

data class AccountFormState(
    val signInWithGoogleButtonVisible: Boolean,
    val currentEmail: String,
    val verifyCodeNeeded: Boolean,
    val progressDialogShown: Boolean = false,
    val email: String = "",
    val password: String = "",
    val verifyCode: String = "",
    val hasAccount: Boolean = false,
    val deleteAccountConfirmationDialogShown: Boolean = false,
    val screen: NamedItem? = null,
) : ViewIntent {
    override fun toString(): String {
        return "State(isSignInWithGoogleButtonVisible=$signInWithGoogleButtonVisible" +
                ", currentEmail=$currentEmail" +
                ", isVerifyCodeNeeded=$verifyCodeNeeded" +
                ", isProgressDialogShown=$progressDialogShown" +
                ", email=$email" +
                ", password=${mask(password)}" +
                ", verifyCode=${mask(verifyCode)}" +
                ", hasAccount=$hasAccount" +
                ", isDeleteAccountConfirmationDialogShown=$deleteAccountConfirmationDialogShown" +
                ", screen=$screen)"
    }

    /**
     * An empty value stays empty, so the text still shows whether the field was filled in. Any
     * other value, such as "abc", becomes "***", which also hides its length.
     */
    private fun mask(value: String): String = if (value.isEmpty()) "" else "***"
}
