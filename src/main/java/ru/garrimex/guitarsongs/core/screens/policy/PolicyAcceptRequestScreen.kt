/*
 * Shows a policy-consent dialog that draws a PolicyScreenState and reports button presses as
 * PolicyEvent2 values. Three layers of PolicyAcceptRequestScreen work together: the view-model
 * overload collects state and forwards events, the themed overload applies the theme, and the
 * stateless overload draws the layout. The accept button follows state.isAcceptButtonEnabled,
 * which the view model sets only after the Opened event, so the user has to open the policy before
 * the accept button becomes active.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.screens.base.DialogButton
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent

@Composable
fun PolicyAcceptRequestDialog(viewModel: PolicyAcceptRequestViewModel) {
    // The empty onDismissRequest ignores back presses and outside taps, so the dialog stays open
    // until the caller stops composing it.
    Dialog(onDismissRequest = { }) {
        Surface {
            PolicyAcceptRequestScreen(viewModel)
        }
    }
}

/**Подключает viewModel к экрану запроса согласия с политикой*/
@Composable
fun PolicyAcceptRequestScreen(viewModel: PolicyAcceptRequestViewModel) {
    // collectAsState subscribes to the store's state flow, and reading state.value below
    // recomposes the whole screen on each new state.
    val state = viewModel.state.collectAsState()
    // The theme comes from the AppServices global and is not a parameter, so this overload can't
    // be previewed without that service.
    val themeManager = AppServices.getTheme()
    PolicyAcceptRequestScreen(themeManager, state.value) { event ->
        viewModel.handleEvent(event)
    }
}

/**
 * Оборачивает экран в тему, заданную themeManager.
 */
@Composable
fun PolicyAcceptRequestScreen(
    themeManager: ThemeProvider,
    state: PolicyScreenState,
    onEvent: (PolicyEvent2) -> Unit
) {
    ThemedContent(themeManager) {
        PolicyAcceptRequestScreen(state, onEvent)
    }
}

@Composable
fun PolicyAcceptRequestScreen(
    state: PolicyScreenState,
    onEvent: (PolicyEvent2) -> Unit
) {
    Surface {
        // verticalScroll lets a long policyDescription scroll inside the dialog without pushing
        // the action row off screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier.align(Alignment.Start).padding(16.dp),
                text = state.labelOne,
                style = MaterialTheme.typography.h5
            )
            Text(
                modifier = Modifier.padding(8.dp),
                text = state.policyDescription,
                style = MaterialTheme.typography.body2,
            )
            // Sends Opened, which makes the view model route to the current policy and enable the
            // accept button.
            DialogButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                text = state.labelTwo,
                onClick = { onEvent(PolicyEvent2.Opened) }
            )
            Text(
                modifier = Modifier.padding(8.dp),
                text = state.policyTitle,
                style = MaterialTheme.typography.body2
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Arrangement.End keeps the decline and accept buttons together at the right edge,
            // each with 4 dp of padding between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                DialogButton(
                    modifier = Modifier.padding(end = 4.dp),
                    text = state.labelThree,
                    onClick = { onEvent(PolicyEvent2.Declined) }
                )
                // While isAcceptButtonEnabled is false, taps are ignored and Accepted is never
                // sent.
                DialogButton(
                    modifier = Modifier.padding(start = 4.dp),
                    text = state.acceptButtonText,
                    onClick = { onEvent(PolicyEvent2.Accepted) },
                    enabled = state.isAcceptButtonEnabled
                )
            }
        }
    }
}
