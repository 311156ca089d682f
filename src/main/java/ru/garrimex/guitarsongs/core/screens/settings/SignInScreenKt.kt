/*
 * Renders the account screen for signing in, verifying a code, signing out and deleting the
 * account. The stateful `SignInScreen` collects the presenter's state. It creates the focus
 * requesters and snackbar host, passes them to the stateless overload, and also feeds them to the
 * `SettingsEventCollector` that receives the presenter's one-off effects. The stateless overload
 * applies the theme, draws the content and, while `progressDialogShown` is true, overlays a dimmed
 * spinner. The content shows the signed-in view when `currentEmail` is non-empty and the sign-in
 * form otherwise. The form's fields are chosen by `verifyCodeNeeded` and `hasAccount`. The UI
 * holds no form state of its own: every edit or click goes out as a `SettingsEvent3` through
 * `onEvent`, and the result only appears once the presenter emits a new state.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import ru.garrimex.guitarsongs.DrawableIds
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer

/**
 * Entry point bound to the presenter. It wires the presenter's state and `handleEvent` into the
 * stateless overload. The same snackbar host and focus requesters go both to the rendered form and
 * to the effect collector, so effects act on the widgets that are actually on screen.
 */
@Composable
fun SignInScreen(
    viewModel: AccountSyncPresenter,
    onCheckGooglePlayServices: () -> Unit
) {
    // `collectAsState` recomposes the screen on every new state value.
    val state by viewModel.state.collectAsState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // The requesters are remembered so each recomposition reuses the same instance. The form
    // attaches these instances with `focusRequester` and the collector receives them too, so a new
    // instance per recomposition would no longer match the attached one.
    val emailRequester = remember { FocusRequester() }
    val passwordRequester = remember { FocusRequester() }
    val codeRequester = remember { FocusRequester() }
    val snackbarHostState = remember { SnackbarHostState() }

    val theme = AppServices.getTheme()
    // The storage object is what gets passed as the `Localizer`, so every on-screen string comes
    // from it.
    val storage = AppServices.getStorage()

    SignInScreen(
        themeManager = theme,
        localizer = storage,
        state = state,
        onEvent = viewModel::handleEvent,
        snackbarHostState = snackbarHostState,
        emailRequester = emailRequester,
        passwordRequester = passwordRequester,
        codeRequester = codeRequester
    )

    // Keyed on `Unit`, the effect starts once when the screen enters composition and is cancelled
    // when it leaves, so state changes never restart the collection. The keyboard controller and
    // callback are captured as they were at launch.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(
            SettingsEventCollector(
                keyboardController,
                snackbarHostState,
                emailRequester,
                passwordRequester,
                codeRequester,
                onCheckGooglePlayServices
            )
        )
    }
}

/**
 * Stateless overload driven entirely by `state` and `onEvent`. When a caller omits the snackbar
 * host or requesters, the defaults create remembered instances; effects then have nothing wired to
 * them.
 */
@Composable
fun SignInScreen(
    themeManager: ThemeProvider,
    localizer: Localizer,
    state: AccountFormState,
    onEvent: (SettingsEvent3) -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    emailRequester: FocusRequester = remember { FocusRequester() },
    passwordRequester: FocusRequester = remember { FocusRequester() },
    codeRequester: FocusRequester = remember { FocusRequester() }
) {
    ThemedContent(themeManager) {
        SignInScreenContent(
            localizer,
            state,
            onEvent,
            snackbarHostState,
            emailRequester,
            passwordRequester,
            codeRequester
        )

        // `Color(0x40000000)` is ARGB black at alpha 0x40, roughly 25% opacity. The form's buttons
        // and checkbox are also disabled by the same flag, so input is blocked even if the overlay
        // lets touches through.
        if (state.progressDialogShown) {
            Box(
                modifier = Modifier
                    .background( Color(0x40000000))
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }
}

@Composable
private fun SignInScreenContent(
    localizer: Localizer,
    state: AccountFormState,
    onEvent: (SettingsEvent3) -> Unit,
    snackbarHostState: SnackbarHostState,
    emailRequester: FocusRequester,
    passwordRequester: FocusRequester,
    codeRequester: FocusRequester
) {
    // Scaffold insets are applied before `verticalScroll`, so the scroll area stays inside them.
    // The 16dp padding and `imePadding` come after, so they scroll with the content and extend it
    // by the keyboard height, keeping the lower fields reachable above the keyboard.
    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // An empty `currentEmail` means no signed-in user, which switches the screen to the
            // sign-in form.
            if(state.currentEmail.isNotEmpty()){
                SignOutContent(
                    localizer,
                    state,
                    onEvent
                )
            } else {
                SignInContent(
                    localizer,
                    state,
                    onEvent,
                    emailRequester,
                    passwordRequester,
                    codeRequester
                )
            }
            // `AlertDialog` opens in its own window, so its place inside the Column does not
            // affect layout. It appears only while the presenter keeps the flag set; confirm and
            // dismiss both report back through `onEvent`.
            if(state.deleteAccountConfirmationDialogShown) {
                DeleteAccountConfirmationDialog(
                    localizer
                ,onConfirm = { onEvent(SettingsEvent3.DeleteAccountConfirmed) }
                ,onDismiss = { onEvent(SettingsEvent3.DeleteAccountDismissed) })
            }
        }
    }
}

/**
 * Declared on `ColumnScope` so the button can use `align(CenterHorizontally)` from the parent
 * column.
 */
@Composable
private fun ColumnScope.SignInWithGoogleButton(
    localizer: Localizer,
    state: AccountFormState,
    onEvent: (SettingsEvent3) -> Unit
) {
    // The early return hides both the button and the separator row below it.
    if (!state.signInWithGoogleButtonVisible) return

    Button(
        onClick = {
            onEvent(SettingsEvent3.SignInWithGoogleClicked)
        },
        modifier = Modifier.align(Alignment.CenterHorizontally),
        enabled = !state.progressDialogShown
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(DrawableIds.ic_google),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterHorizontally)
                    .padding(8.dp)
            )
            Text(localizer.signInWithGoogle())
        }
    }
    // The weights split the width 5:1:5, so each divider takes 5/11 of the row and the separator
    // text 1/11. With 330dp, for example, that is 150dp, 30dp and 150dp.
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Divider(
            modifier = Modifier.weight(5f)
        )
        Text(
            localizer.signInMethodsSeparator(),
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )
        Divider(
            modifier = Modifier.weight(5f)
        )

    }
}

/**
 * Shown while a user is signed in. Both buttons send events only; actual sign-out or deletion
 * depends on the presenter.
 */
@Composable
private fun SignOutContent(
    localizer: Localizer,
    state: AccountFormState,
    onEvent: (SettingsEvent3) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            localizer.signedInAs(),
            modifier = Modifier.fillMaxWidth()
        )

        Text(
            state.currentEmail,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(16.dp))

        // `widthIn(max = 300.dp)` comes before `fillMaxWidth`, so the button fills the width but
        // stops at 300dp. On a 400dp-wide column the button is 300dp.
        Button(
            onClick = { onEvent(SettingsEvent3.SignOutClicked) },
            modifier = Modifier.widthIn(max = 300.dp).fillMaxWidth(),
            enabled = !state.progressDialogShown
        ) {
            Text(localizer.signOut())
        }
        Button(
            onClick = { onEvent(SettingsEvent3.DeleteAccountClicked) },
            modifier = Modifier.widthIn(max = 300.dp).fillMaxWidth(),
            enabled = !state.progressDialogShown
        ) {
            Text(localizer.deleteAccount())
        }
    }
}

@Composable
private fun AlreadyHaveAccount(
    localizer: Localizer,
    state: AccountFormState,
    onEvent: (SettingsEvent3) -> Unit
){
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // `checked` mirrors `state.hasAccount` only. A tap sends the new value, and the box
        // changes only after the presenter updates the state.
        Checkbox(
            checked = state.hasAccount,
            onCheckedChange = { onEvent(SettingsEvent3.HasAccountCheckboxChanged(it)) },
            enabled = !state.progressDialogShown
        )
        Text(localizer.alreadyHaveAccount())
    }
}

/**
 * Three modes, checked in order. If `verifyCodeNeeded`, the form shows email, code and resend.
 * Otherwise, if `hasAccount`, it shows email and password. Otherwise it shows email and a hint
 * about creating an account. For example, `hasAccount` false with no code step gives the hint, the
 * checkbox and a "create account" submit button.
 */
@Composable
private fun SignInContent(
    localizer: Localizer,
    state: AccountFormState,
    onEvent: (SettingsEvent3) -> Unit,
    emailRequester: FocusRequester,
    passwordRequester: FocusRequester,
    codeRequester: FocusRequester
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Returns nothing when `signInWithGoogleButtonVisible` is false, leaving the email field
        // first.
        SignInWithGoogleButton(localizer, state, onEvent)

        OutlinedTextField(
            value = state.email,
            onValueChange = { onEvent(SettingsEvent3.EmailChanged(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(emailRequester),
            label = { Text(localizer.getEmail()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true
        )

        if (state.verifyCodeNeeded) {
            // Code field with a button beside it, both stretched to the row height
            Row(
                modifier = Modifier.height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The numeric keyboard type only affects the soft keyboard shown. Any text still
                // reaches `VerifyCodeChanged`.
                OutlinedTextField(
                    value = state.verifyCode,
                    onValueChange = { onEvent(SettingsEvent3.VerifyCodeChanged(it)) },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(codeRequester),
                    label = { Text(localizer.verificationCode()) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Button(
                    onClick = { onEvent(SettingsEvent3.ResendCodeClicked) },
                    modifier = Modifier.padding(4.dp).padding(top = 6.dp).fillMaxHeight(),
                    enabled = !state.progressDialogShown
                ) {
                    Text(localizer.resendCode())
                }
            }
        } else {

            if (state.hasAccount) {
                // `PasswordVisualTransformation` masks the text only on screen; `state.password`
                // and the event carry the plain value.
                OutlinedTextField(
                    value = state.password,
                    onValueChange = { onEvent(SettingsEvent3.PasswordChanged(it)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(passwordRequester),
                    label = { Text(localizer.password()) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true
                )
            } else {
                Text(localizer.createAccountHint(), modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
            }
        }
        // During the code step the checkbox is hidden, so `hasAccount` cannot change until the
        // presenter clears `verifyCodeNeeded`.
        if(!state.verifyCodeNeeded)
            AlreadyHaveAccount(
                localizer,
                state,
                onEvent
            )
        Button(
            onClick = { onEvent(SettingsEvent3.SubmitClicked) },
            enabled = !state.progressDialogShown
        ) {
        // The label reads "create account" only when there is no code step and no existing
        // account; both other modes show "sign in". Either way the click sends the same
        // `SubmitClicked`, leaving the action to the presenter.
        Text(
            if (!state.verifyCodeNeeded && !state.hasAccount) localizer.createAccount()
            else localizer.signIn(),
            )
        }
    }
}

/**
 * Back presses, taps outside the dialog and the cancel button all call the same `onDismiss`, so
 * each of them sends `DeleteAccountDismissed`.
 */
@Composable
private fun DeleteAccountConfirmationDialog(localizer: Localizer, onConfirm: () -> Unit,
                                                onDismiss: () -> Unit){
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(localizer.deleteAccountConfirmation()) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(localizer.confirmDeleteAccount())
            }
                        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(localizer.cancel())
            }
        }
    )
}
