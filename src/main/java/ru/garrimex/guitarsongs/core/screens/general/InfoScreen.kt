/*
 * Builds the app's information screen in Compose from a GeneralScreenViewModel. The outer
 * InfoScreen overload takes its theme and localizer from AppServices, owns the snackbar state, and
 * collects one-off effects so that ShowMessage effects appear as snackbars. The inner overload
 * collects GeneralState and shows the version, database and last-sync text, followed by a list of
 * policy buttons. Each button click goes back to the view model as a GeneralEvent through
 * handleEvent. A dimmed spinner overlay covers the content while isLoading is true, and a policy
 * acceptance dialog is drawn whenever policyAcceptRequested is not null.
 */
package ru.garrimex.guitarsongs.core.screens.general

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.DialogButton
import ru.garrimex.guitarsongs.core.screens.policy.PolicyAcceptRequestDialog
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer

@Composable
fun InfoScreen(
    viewModel: GeneralScreenViewModel
) {
    // локальное состояние SnackbarHost
    val snackbarHostState = remember { SnackbarHostState() }
    // The result of getStorage() is passed where a Localizer is expected, so it must implement
    // that interface.
    val services = AppServices
    InfoScreen(
        themeManager = services.getTheme(),
        localizer = services.getStorage(),
        viewModel = viewModel,
        snackbarHostState = snackbarHostState
    )
    // Подписка на эффекты из ViewModel
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collection starts once when the screen enters composition and is
        // cancelled when it leaves, so recompositions do not restart it. showSnackbar suspends
        // until the snackbar is dismissed, so effects are shown one at a time and later ones wait
        // in the collector.
        viewModel.effects.collect { effect ->
            when (effect) {
                is GeneralEffect.ShowMessage -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }
}

/**
 * Takes its dependencies as parameters, so any ThemeProvider and Localizer can be supplied. The
 * default snackbar state is remembered per call site, and it only shows messages if the caller
 * also sends effects into that same state.
 */
@Composable
fun InfoScreen(
    themeManager: ThemeProvider,
    localizer: Localizer,
    viewModel: GeneralScreenViewModel,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
) {
    ThemedContent(themeManager) {
        // Every new value emitted by the state flow recomposes the whole Scaffold content below.
        val uiState by viewModel.state.collectAsState()
        Scaffold(
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            }
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
                // Контент экрана
                InfoScreenContent(
                    state = uiState,
                    onEvent = viewModel::handleEvent,
                    policyTitle = localizer.policiesTitle(),
                    optOutText = localizer.optOut(),
                    localizer = localizer
                )
                // Индикатор загрузки
                if (uiState.isLoading) {
                    // Declared after the content in the same Box, so it is drawn on top of it
                    // across the full area. Color(0x40000000) is ARGB black at roughly a quarter
                    // opacity.
                    Box(
                        modifier = Modifier
                            .background(Color(0x40000000))
                            .fillMaxSize()
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                }
                // Отображение диалога запроса принятия политики
                if (uiState.policyAcceptRequested != null) {
                    // The dialog is driven by the separate policyPresenter; the state field only
                    // decides whether the dialog is composed at all.
                    PolicyAcceptRequestDialog(
                        viewModel = viewModel.policyPresenter
                    )
                }
            }
        }
    }
}

/**
 * Holds no state of its own. Every click becomes a GeneralEvent passed to onEvent, and show and
 * opt-out events carry the PolicyType they refer to.
 */
@Composable
private fun InfoScreenContent(
    localizer: Localizer,
    state: GeneralState,
    onEvent: (GeneralEvent) -> Unit,
    policyTitle: String,
    optOutText: String
) {
    // verticalScroll comes before padding in the chain, so the horizontal padding applies inside
    // the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 8.dp)
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        InfoSection(
            title = localizer.versionTitle(),
            description = state.versionName
        )
        InfoSection(
            title = localizer.databaseTitle(),
            description = state.dbInfo
        )
        InfoSection(
            title = localizer.lastSyncTitle(),
            description = state.lastSyncDate,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            modifier = Modifier.padding(
                start = 15.dp,
                top = 5.dp
            ),
            text = policyTitle,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        PolicyButtonRow(
            text = localizer.termsOfService(),
            onClick = { onEvent(GeneralEvent.ShowPolicyClicked(PolicyType.TermsOfService)) }
        )

        PolicyButtonRow(
            text = localizer.privacyPolicy(),
            onClick = { onEvent(GeneralEvent.ShowPolicyClicked(PolicyType.PrivacyPolicy)) }
        )
        // The opt-out button appears only when the state flag is true. The Crashlytics and
        // analytics rows share the same optOutText label but send different policy types.
        PolicyButtonRow(
            text = localizer.crashlyticsPrivacyPolicy(),
            onClick = { onEvent(GeneralEvent.ShowPolicyClicked(PolicyType.CrashlyticsPrivacyPolicy)) },
            hasAlternative = state.isOptOutCrashlyticsPolicyButtonVisible,
            alternativeOnClick = { onEvent(GeneralEvent.OptOutPolicyClicked(PolicyType.CrashlyticsPrivacyPolicy)) },
            alternativeText = optOutText
        )
        PolicyButtonRow(
            text = localizer.analyticsPrivacyPolicy(),
            onClick = { onEvent(GeneralEvent.ShowPolicyClicked(PolicyType.AnalyticsPrivacyPolicy)) },
            hasAlternative = state.isOptOutAnalyticsPolicyButtonVisible,
            alternativeOnClick = { onEvent(GeneralEvent.OptOutPolicyClicked(PolicyType.AnalyticsPrivacyPolicy)) },
            alternativeText = optOutText
        )
        // When the flag is false, the ads row is left out of composition entirely, so the rows
        // below move up instead of leaving a gap.
        if (state.isAdsPolicyCaptionVisible) {
            PolicyButtonRow(
                text = localizer.adsPolicy(),
                onClick = { onEvent(GeneralEvent.AdsPolicyClicked) }
            )
        }
        PolicyButtonRow(
            text = localizer.additionalPolicies(),
            onClick = { onEvent(GeneralEvent.AdditionalPoliciesClicked) },
        )
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * The title is bold and indented 15 dp, while its value is indented only 5 dp, so each value sits
 * to the left of its title.
 */
@Composable
private fun InfoSection(
    title: String,
    description: String
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(
                start = 15.dp,
                top = 5.dp
            ),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = description,
            modifier = Modifier.padding(
                start = 5.dp,
                top = 1.dp
            ),
            fontSize = 16.sp,
        )
    }
}

/**
 * With hasAlternative false, as in the defaults, alternativeOnClick and alternativeText are
 * ignored and only one button is drawn.
 */
@Composable
private fun PolicyButtonRow(
    text: String,
    onClick: () -> Unit,
    hasAlternative: Boolean = false,
    alternativeOnClick: () -> Unit = {},
    alternativeText: String = ""
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        DialogButton(
            modifier = if (hasAlternative) {
                // weight(1f) makes the main button take all the width left after the alternative
                // button is measured, which pushes the alternative to the right edge.
                Modifier.weight(1f)
            } else {
                // Without an alternative, the main button keeps its own width and stays at the
                // start of the row.
                Modifier
            },
            text = text,
            onClick = onClick,
            align = TextAlign.Start
        )
        if (hasAlternative) {
            DialogButton(
                text = alternativeText,
                onClick = alternativeOnClick,
                align = TextAlign.End,
            )
        }
    }
}
