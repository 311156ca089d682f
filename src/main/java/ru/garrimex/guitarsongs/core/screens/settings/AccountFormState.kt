package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

data class AccountFormState(
    val isSignInWithGoogleButtonVisible: Boolean,
    val currentEmail: String,
    val isVerifyCodeNeeded: Boolean,
    val isProgressDialogShown: Boolean = false,
    val email: String = "",
    val password: String = "",
    val verifyCode: String = "",
    val hasAccount: Boolean = false,
    val isDeleteAccountConfirmationDialogShown: Boolean = false,
    val screen: NamedItem? = null,
) : ViewIntent {
    /**
     * Hand-written so password and verifyCode print masked, while email and currentEmail print as
     * they are.
     */
    override fun toString(): String {
        return "State(isSignInWithGoogleButtonVisible=$isSignInWithGoogleButtonVisible" +
                ", currentEmail=$currentEmail" +
                ", isVerifyCodeNeeded=$isVerifyCodeNeeded" +
                ", isProgressDialogShown=$isProgressDialogShown" +
                ", email=$email" +
                ", password=${mask(password)}" +
                ", verifyCode=${mask(verifyCode)}" +
                ", hasAccount=$hasAccount" +
                ", isDeleteAccountConfirmationDialogShown=$isDeleteAccountConfirmationDialogShown" +
                ", screen=$screen)"
    }

    /**
     * An empty value prints as empty, so logs still show whether a field was filled. Any non-empty
     * value, whatever its length, becomes "***".
     */
    private fun mask(value: String): String = if (value.isEmpty()) "" else "***"
}
