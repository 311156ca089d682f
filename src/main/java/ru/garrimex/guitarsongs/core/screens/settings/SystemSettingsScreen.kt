/*
 * Draws the backup and restore settings screen and passes user choices to a presenter as events.
 * The stateful overload collects the presenter's state and hands it to the stateless overload. It
 * forwards events to handleEvent and turns ShowToast effects into snackbars. The stateless
 * overload draws two preference rows inside the theme. While notInitial is set, it overlays a
 * spinner and disables the rows. While the step is TypeSelectedStep, it shows a dialog that picks
 * the cloud storage for that mode.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.model.CloudStorage
import ru.garrimex.guitarsongs.core.screens.base.ChooseListDialog
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer

@Composable
fun SystemSettingsScreen(viewModel: BackupPresenter) {
    // collectAsState recomposes this function on each new state, so the stateless overload always
    // receives the latest value.
    val state = viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val theme = AppServices.getTheme()
    // This object is passed on as the Localizer that supplies every title and subtitle string.
    val localizer = AppServices.getStorage()

    SystemSettingsScreen(
        themeManager = theme,
        localizer = localizer,
        state = state.value,
        onEvent = viewModel::handleEvent,
        snackbarHostState = snackbarHostState
    )

    // Keying on Unit starts the collector once and keeps it for the composition's lifetime.
    // showSnackbar suspends until the snackbar closes, so a later effect is handled only after the
    // current snackbar goes away. Effects other than ShowToast are ignored.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { event ->
            when (event) {
                is SettingsEffect.ShowToast -> snackbarHostState.showSnackbar(event.message)
                else -> Unit
            }
        }
    }
}

@Composable
fun SystemSettingsScreen(
    themeManager: ThemeProvider,
    localizer: Localizer,
    state: SettingsState,
    onEvent: (SettingsEvent) -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
) {
    ThemedContent(themeManager) {
        SystemSettingsScreenContent(localizer, state, onEvent, snackbarHostState)
        // The spinner is drawn after the content, so it sits on top of it. The rows below also
        // ignore taps while this flag is true.
        if (state.notInitial) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
        val step = state.step
        // Copying state.step into a local val makes it stable, so the smart cast to
        // TypeSelectedStep can reach step.type.
        if (step is SettingsStep.TypeSelectedStep) {
            val type = step.type
            ChooseMethodDialog(
                type,
                localizer,
                { method -> onEvent(SettingsEvent.OnMethodSelected(type, method)) },
                { onEvent(SettingsEvent.Dismissed) })
        }
    }
}

@Composable
private fun SystemSettingsScreenContent(
    localizer: Localizer,
    state: SettingsState,
    onEvent: (SettingsEvent) -> Unit,
    snackbarHostState: SnackbarHostState
) {
    Scaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }) { paddingValues ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PreferenceItem(
                title = localizer.backupTitle,
                subtitle = localizer.backupSubtitle,
                enabled = !state.notInitial,
                onClick = { onEvent(SettingsEvent.TypeSelected(BackupMode.Backup)) }
            )
            PreferenceItem(
                title = localizer.restoreTitle,
                subtitle = localizer.restoreSubtitle,
                enabled = !state.notInitial,
                onClick = { onEvent(SettingsEvent.TypeSelected(BackupMode.Restore)) }
            )
        }
    }
}

/**
 * The parameter named method holds the BackupMode. Here it only chooses between the backup and
 * restore dialog titles.
 */
@Composable
private fun ChooseMethodDialog(
    method: BackupMode,
    localizer: Localizer,
    onMethodSelected: (CloudStorage) -> Unit,
    onDismiss: () -> Unit
) {
    ChooseListDialog(
        title = when (method) {
            BackupMode.Backup -> localizer.backupDialogTitle
            BackupMode.Restore -> localizer.restoreDialogTitle
        },
        items = listOf(
            CloudStorage.File to localizer.localFileTitle,
            CloudStorage.Dropbox to localizer.dropboxTitle,
            CloudStorage.GoogleDrive to localizer.googleDriveTitle
        ),
        onItemChosen = { onMethodSelected(it as CloudStorage) },
        dismissButton = localizer.cancelText(),
        onDismiss = onDismiss
    )

}

@Composable
private fun PreferenceItem(
    title: String,
    subtitle: String = "",
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the whole padded row, not just the text, responds to
    // taps.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = if (enabled) MaterialTheme.colors.onSurface else MaterialTheme.colors.onSurface.copy(
                alpha = 0.38f
            ),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
        // With the default empty subtitle, the second Text and its 4dp top gap are left out, and
        // only the title shows.
        if (subtitle.isNotEmpty())
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 4.dp),
                color = if (enabled) MaterialTheme.colors.onSurface.copy(alpha = 0.6f) else MaterialTheme.colors.onSurface.copy(
                    alpha = 0.38f
                ),
                fontSize = 14.sp
            )
    }
}
