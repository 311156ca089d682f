/*
 * Backs an account sign-in and sync settings form as an MVI store. UI events arrive through
 * handleEvent and either update a copy of AccountFormState or call the auth manager. Results come
 * back later through the AuthCallback methods and the router's navigation listener. Both paths
 * write the resolved email into the persisted settings before putting it into state, and
 * onStateChanged calls the billing delegate whenever currentEmail changes. Both listeners are
 * registered in init and removed in onCleared, so callbacks keep arriving until the store is
 * cleared.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.scope.Scope
import ru.garrimex.googlesdk.AuthCallback
import ru.garrimex.googlesdk.GoogleAuthManager
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongMenuRouter
import ru.garrimex.guitarsongs.core.screens.delegates.BillingAdsDelegate
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenDataInteractor
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.errorMessage

/**
 * The initial state is built before the instance exists, which is why initialEmail lives in the
 * companion object. Google button visibility comes from the debug flag, and verifyCodeNeeded comes
 * from whether the auth manager holds credentials.
 */
class AccountSyncPresenter(
    scope: Scope,
    private val gsContext: DeviceEnvironment,
    private val appPreferences: AppSettings,
    private val logger: Logger,
    private val localizer: Localizer,
    private val dbInteractor: SongsModel,
    private val billingInteractor: BillingAdsDelegate,
    private val taskServiceInteractor: ScreenDataInteractor,
    private val router: SongMenuRouter,
    private val authByEmailSdk: GoogleAuthManager,
) : MviStore<AccountFormState, SettingsEvent3, SettingsEffect>(
    scope,
    AccountFormState(
        signInWithGoogleButtonVisible = gsContext.isDebug(),
        currentEmail = initialEmail(appPreferences, authByEmailSdk),
        verifyCodeNeeded = authByEmailSdk.hasCredentials(),
    )
), AuthCallback {

    companion object {

        /**
         * Prefers the auth manager's token and writes it over the stored emailForSync so the two
         * agree; for example, token "a@b" replaces a stored "old@b". When the token is null, the
         * stored value is returned unchanged.
         */
        private fun initialEmail(appPreferences: AppSettings, authByEmailSdk: GoogleAuthManager): String {
            val emailFromToken = authByEmailSdk.getToken()
            return if (emailFromToken != null) {
                appPreferences.emailForSync = emailFromToken
                emailFromToken
            } else {
                appPreferences.emailForSync
            }
        }
    }

    /**
     * Receives results from screens the router opened; busy and dialog-close notifications are
     * ignored.
     */
    private val navigationListener = object : ScreenRouter {
        override fun handleResult(location: ScreenType, data: IntentBundle) {
            handleNavigationResult(location, data)
        }

        override fun setBusy(busy: Boolean) = Unit

        override fun onCloseDialog() = Unit
    }

    init {
        authByEmailSdk.addListener(this)
        router.bindPresenter(navigationListener)
    }

    override fun onCleared() {
        super.onCleared()
        router.unbindPresenter(navigationListener)
        authByEmailSdk.removeListener(this)
    }

    /**
     * Only GoogleAuthScreen results are handled. An ErrorCode of 65535 counts as success and uses
     * the returned email. Any other value, including the default 0 when the key is absent, logs an
     * analytics error and reports failure with an empty email.
     */
    private fun handleNavigationResult(location: ScreenType, data: IntentBundle) {
        when (location) {
            ScreenType.GoogleAuthScreen -> {
                val errorCode = data.getInt(BundleKey.ErrorCode, 0)
                debug(logger, "onNavigationResult:: errorCode = $errorCode")
                if (errorCode == 65535) {
                    val email = data.getString(BundleKey.Email)
                    debug(logger, "Init email for sync $email (Google)")
                    handleAuthResult(email, null)
                } else {
                    val message = data.getString(BundleKey.Message)
                    AppServices.getAnalytics().logError("GoogleSignInError", message)
                    handleAuthResult("", ErrorCodeException(errorCode, message = message))
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * The email is saved to both googleAccount and emailForSync before state changes, so a failure
     * clears both to "". Success sets currentEmail and hides progress. Failure only hides progress
     * and shows a toast unless the error code is 1, falling back to toString when message is null.
     */
    private fun handleAuthResult(email: String, error: ErrorCodeException?) {
        appPreferences.googleAccount = email
        appPreferences.emailForSync = email
        if (error == null) {
            setState { withEmail(email) }
        } else {
            setState { withLoadingDone() }
            if (error.errorCode != 1) {
                sendEffect(SettingsEffect.ShowToast(error.message ?: error.toString()))
            }
        }
    }

    /**
     * Shows progress and hands the typed email to the auth manager; nothing here clears progress,
     * so a later state update must.
     */
    private fun startSync() {
        setState { withLoadingSync() }
        authByEmailSdk.saveAccount(gsContext, currentState.email)
    }

    /**
     * With no existing sign-in, it emits an Empty effect and leaves state untouched. Otherwise it
     * shows progress and stores credentials with a freshly generated Guid as the password.
     */
    private fun requestEmailSignIn(email: String) {
        if (!authByEmailSdk.isSignedIn()) {
            sendEffect(SettingsEffect.Empty)
            return
        }
        setState { withLoading() }
        val passwordNew = Guid().toString()
        authByEmailSdk.saveCredentials(email, passwordNew)
    }

    /**
     * Same guard as requestEmailSignIn. The password argument is either the typed password or the
     * verification code, as chosen by submit.
     */
    private fun signInWithPassword(email: String, password: String) {
        if (!authByEmailSdk.isSignedIn()) {
            sendEffect(SettingsEffect.Empty)
            return
        }
        setState { withLoadingSignIn() }
        authByEmailSdk.updateCredentials(email, password)
    }

    /**
     * firebaseAccount and emailForSync are overwritten even when email is empty. A non-empty email
     * becomes currentEmail; an empty one hides progress and shows errorMessage.
     */
    override fun onSuccess(email: String, errorMessage: String) {
        appPreferences.firebaseAccount = email
        appPreferences.emailForSync = email
        if (email.isNotEmpty()) {
            debug(logger, "Init email for sync $email (AuthSdk)")
            setState { withEmail(email) }
        } else {
            setState { withLoadingBase() }
            sendEffect(SettingsEffect.ShowToast(errorMessage))
        }
    }

    /**
     * success is copied into hasAccount and progress is hidden. The toast shows either the
     * localized success text or the supplied error message.
     */
    override fun onFinished(success: Boolean, errorMessage: String) {
        setState { withBooleanFlag(success) }
        if (success) {
            sendEffect(SettingsEffect.ShowToast(localizer.signInSuccessMessage()))
        } else {
            sendEffect(SettingsEffect.ShowToast(errorMessage))
        }
    }

    override fun onStateChanged(old: AccountFormState, new: AccountFormState) {
        onAccountChanged(old, new)
    }

    /**
     * The base implementation runs first, then the billing side effect. Any currentEmail change,
     * for example "" to "a@b" or back to "" on sign-out, marks the current screen. screen must
     * already be set, which happens on ViewResumed, or the !! fails.
     */
    protected fun onAccountChanged(old: AccountFormState, new: AccountFormState) {
        super.onStateChanged(old, new)
        if (old.currentEmail != new.currentEmail) {
            billingInteractor.setFavorite(currentState.screen!!, true)
        }
    }

    /**
     * Resets the songs model and the auth manager, then blanks currentEmail, which triggers
     * onAccountChanged when the email was non-empty.
     */
    private fun signOut() {
        dbInteractor.resetState()
        authByEmailSdk.signOut()
        setState { withEmailCleared() }
    }

    /**
     * An empty email does nothing. With hasAccount set, an empty password is accepted only when a
     * verify code is expected. Examples: hasAccount=false goes to requestEmailSignIn whatever the
     * password; hasAccount=true with verifyCodeNeeded=true sends verifyCode as the password.
     */
    private fun submit() {
        val email = currentState.email
        val password = currentState.password
        val verifyCodeNeeded = currentState.verifyCodeNeeded
        val hasAccount = currentState.hasAccount
        if (email.isNullOrEmpty()) return
        if (hasAccount && password.isNullOrEmpty() && !verifyCodeNeeded) return
        if (!hasAccount) {
            requestEmailSignIn(email)
        } else if (verifyCodeNeeded) {
            signInWithPassword(email, currentState.verifyCode)
        } else {
            signInWithPassword(email, password)
        }
    }

    /**
     * Closes the confirmation dialog and runs the interactor's sync. Success ends in a local
     * sign-out, and errors go to handleSyncError.
     */
    private fun startGoogleSignIn() {
        setState { withIdle() }
        taskServiceInteractor.sync()
            .subscribe(
                { signOutCallback() },
                { e -> handleSyncError(e) }
            )
    }

    private fun signOutCallback() {
        signOut()
    }

    private fun handleSyncError(e: Exception) {
        // Error code 5 still ends in a local sign-out
        if (e is ErrorCodeException && e.errorCode == 5) {
            signOut()
        } else {
            // A toast is shown only when the localizer returns a non-null message for the error.
            val message = localizer.errorMessage(e, true)
            if (message != null) {
                sendEffect(SettingsEffect.ShowToast(message))
            }
        }
    }

    override fun handleEvent(event: SettingsEvent3) {
        when (event) {
            is SettingsEvent3.EmailChanged -> setState { applyEmailChanged(event, this) }
            is SettingsEvent3.PasswordChanged -> setState { applyPasswordChanged(event, this) }
            is SettingsEvent3.VerifyCodeChanged -> setState { applyVerifyCodeChanged(event, this) }
            is SettingsEvent3.HasAccountCheckboxChanged -> setState { applyHasAccountChanged(event, this) }
            is SettingsEvent3.ViewResumed -> {
                // Stores the event's screen, which onAccountChanged needs later, and re-reads the
                // debug flag.
                setState { applyViewResumed(event, this) }
                val cached = currentState.currentEmail
                // With no email set yet, focus goes to the password step when hasAccount is true,
                // otherwise to the email step.
                if (cached.isNullOrEmpty()) {
                    val focus = if (currentState.hasAccount) {
                        AccountChangeStep.Password
                    } else {
                        AccountChangeStep.Email
                    }
                    sendEffect(SettingsEffect.RequestFocus(focus))
                }
            }

            SettingsEvent3.SubmitClicked -> submit()
            SettingsEvent3.DeleteAccountClicked -> setState { withFlagTrue() }
            SettingsEvent3.ResendCodeClicked -> startSync()
            SettingsEvent3.DeleteAccountConfirmed -> startGoogleSignIn()
            SettingsEvent3.SignOutClicked -> signOut()
            // The reducer opens the song menu as a side effect while it builds the new state, and
            // leaves progress shown.
            SettingsEvent3.SignInWithGoogleClicked -> setState { withNavigatedAway() }
            SettingsEvent3.DeleteAccountDismissed -> setState { withDefaults() }
        }
    }

    /**
     * Each helper returns a copy with only the named fields changed. Several have the same effect;
     * withLoading, withLoadingSync and withLoadingSignIn all set progressDialogShown to true.
     */
    private fun AccountFormState.withLoading() = copy(progressDialogShown = true)

    private fun AccountFormState.withLoadingBase() = copy(progressDialogShown = false)

    private fun AccountFormState.withIdle() = copy(deleteAccountConfirmationDialogShown = false)

    private fun AccountFormState.withDefaults() = copy(deleteAccountConfirmationDialogShown = false)

    private fun AccountFormState.withFlagTrue() = copy(deleteAccountConfirmationDialogShown = true)

    private fun AccountFormState.withLoadingSync() = copy(progressDialogShown = true)

    private fun AccountFormState.withLoadingSignIn() = copy(progressDialogShown = true)

    private fun AccountFormState.withLoadingDone() = copy(progressDialogShown = false)

    private fun AccountFormState.withEmail(email: String) = copy(
        progressDialogShown = false,
        currentEmail = email
    )

    private fun AccountFormState.withBooleanFlag(hasAccount: Boolean) = copy(
        progressDialogShown = false,
        hasAccount = hasAccount
    )

    private fun AccountFormState.withNavigatedAway(): AccountFormState {
        router.openSongMenu()
        return copy(progressDialogShown = true)
    }

    /**
     * Only currentEmail is cleared; the typed email, password and verifyCode stay.
     */
    private fun AccountFormState.withEmailCleared() = copy(
        currentEmail = ""
    )

    private fun applyEmailChanged(event: SettingsEvent3.EmailChanged, state: AccountFormState) =
        state.copy(email = event.email)

    private fun applyPasswordChanged(event: SettingsEvent3.PasswordChanged, state: AccountFormState) =
        state.copy(password = event.password)

    private fun applyVerifyCodeChanged(event: SettingsEvent3.VerifyCodeChanged, state: AccountFormState) =
        state.copy(verifyCode = event.verifyCode)

    private fun applyHasAccountChanged(event: SettingsEvent3.HasAccountCheckboxChanged, state: AccountFormState) =
        state.copy(hasAccount = event.hasAccount)

    private fun applyViewResumed(event: SettingsEvent3.ViewResumed, state: AccountFormState) =
        state.copy(
            screen = event.screen,
            signInWithGoogleButtonVisible = gsContext.isDebug(),
        )
}
