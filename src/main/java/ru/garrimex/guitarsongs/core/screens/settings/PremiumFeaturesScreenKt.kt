/*
 * Renders the premium-purchases settings screen in Compose from a presenter's state. The stateful
 * overload collects the presenter's state and takes the theme and localizer from AppServices. It
 * hands these to the stateless overload and, in a LaunchedEffect, forwards the presenter's effects
 * to a snackbar collector. The stateless overload chooses one view per step: a progress view, an
 * error view, or the purchase list with an optional invoice-linking dialog on top. Every user
 * action goes back as a SettingsEvent2 through onEvent, while the Idle step calls
 * onShowBillingDialog instead of drawing anything.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.screens.base.buildClickableText
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer

@Composable
fun PremiumFeaturesScreen(
    viewModel: PremiumFeaturesPresenter,
    onShowBillingDialog: () -> Unit,
) {
    // collectAsState subscribes to the presenter's state flow, so each new state value recomposes
    // this screen.
    val state by viewModel.state.collectAsState()
    // One remembered host is shared by the Scaffold below and the effect collector, so snackbars
    // raised by presenter effects show up in this screen's Scaffold.
    val snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
    val appServices = AppServices
    val themeProvider = appServices.getTheme()
    val localizer = appServices.getStorage()
    // The bound viewModel::handleEvent becomes the onEvent sink, so every event from the stateless
    // UI reaches the presenter.
    PremiumFeaturesScreen(themeProvider, localizer, state, viewModel::handleEvent, onShowBillingDialog, snackbarHostState)
    // Keyed on Unit, the collection starts once when the screen enters composition and is
    // cancelled when it leaves; recomposition does not restart it.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(SnackbarEventCollector(snackbarHostState))
    }
}

/**
 * The default snackbarHostState lets callers omit a host, but then no effects are collected into
 * it, because only the stateful overload does that.
 */
@Composable
fun PremiumFeaturesScreen(
    themeManager: ThemeProvider,
    localizer: Localizer,
    state: SettingsState2,
    onEvent: (SettingsEvent2) -> Unit,
    onShowBillingDialog: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    ThemedContent(themeManager) {
        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { paddingValues ->
            var modifier = Modifier.fillMaxSize().padding(paddingValues)
            // Only when isDisableAdsAvailable is false is the content inset by the navigation bar;
            // otherwise it can reach under that bar.
            if (!state.isDisableAdsAvailable) {
                modifier = modifier.navigationBarsPadding()
            }
            Box(
                modifier = modifier.displayCutoutPadding(),
                contentAlignment = Alignment.TopStart,
            ) {
                when (val step = state.step) {
                    is SettingsStep2.Loading -> ProgressView(step.message)
                    // The callback runs directly during composition, so it fires again on every
                    // recomposition while the step stays Idle, and the Box stays empty.
                    SettingsStep2.Idle -> onShowBillingDialog()
                    is SettingsStep2.LinkingInvoice -> ProgressView(step.message)
                    is SettingsStep2.Error -> ErrorView(
                        localizer = localizer,
                        error = step,
                        onEvent = onEvent,
                    )
                    is SettingsStep2.Loaded -> {
                        // state.restorePurchasesButtonVisible fills the disableAdsAvailable
                        // parameter, which decides whether the list ends with the account-linking
                        // button.
                        PurchasesList(
                            localizer = localizer,
                            step.items,
                            state.restorePurchasesButtonVisible,
                            state.purchaseOfferUrl,
                            onEvent
                        )
                        // The dialog is composed over the list. Both confirm and cancel send
                        // LinkInvoiceDialogDismissed: cancel and outside dismissal send three
                        // nulls, and confirm sends the entered values.
                        if (step.isLinkingDialogVisible) {
                            LinkInvoiceDialog(
                                localizer = localizer,
                                onSubmit = { invoiceId, cardMask, phoneMask ->
                                    onEvent.invoke(
                                        SettingsEvent2.LinkInvoiceDialogDismissed(
                                            invoiceId = invoiceId,
                                            cardMask = cardMask,
                                            phoneMask = phoneMask,
                                        )
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LinkInvoiceDialog(
    localizer: Localizer,
    onSubmit: (
        invoiceId: String?,
        cardMask: String?,
        phoneMask: String?
    ) -> Unit,
) {
    // The field values live only while the dialog is composed, so hiding and reopening it starts
    // with empty fields.
    val invoiceId = remember { mutableStateOf("") }
    val cardMask = remember { mutableStateOf("") }
    val phoneMask = remember { mutableStateOf("") }
    // The invoice id is required; it must be accompanied by the full card digits, the phone digits, or neither.
    fun isFormValid(
        invoiceId: String,
        cardMask: String,
        phoneMask: String,
    ): Boolean {
        // Worked cases: invoice "123" with card "" and phone "" is valid; card "12" with phone ""
        // is invalid; card "12" with phone "34" is valid, because either length check alone is
        // enough. A blank invoice is always invalid.
        return invoiceId.isNotBlank() && (cardMask.length == 4 || phoneMask.length == 2 || (cardMask.isEmpty() && phoneMask.isEmpty()))
    }
    // Tapping outside or pressing back is treated the same as the cancel button.
    AlertDialog(
        onDismissRequest = {
            onSubmit.invoke(null, null, null)
        },
        title = {
            Text(
                text = localizer.getDialogTitle(),
                style = MaterialTheme.typography.h6
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = localizer.getDescription(),
                    modifier = Modifier.padding(4.dp),
                )
                // The filter rejects the whole change rather than trimming it, so pasting "12a" or
                // a 16th digit keeps the previous value. An empty string passes, so the field can
                // still be cleared.
                OutlinedTextField(
                    value = invoiceId.value,
                    onValueChange = {
                        if (it.length <= 15 && it.all { char -> char.isDigit() }) {
                            invoiceId.value = it
                        }
                    },
                    label = { Text(localizer.getInvoiceId()) },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Spacer(modifier = Modifier.padding(8.dp))
                // The same whole-change filter is used here with a cap of 4 digits, matching the
                // length of 4 that isFormValid checks.
                OutlinedTextField(
                    value = cardMask.value,
                    onValueChange = {
                        if (it.length <= 4 && it.all { char -> char.isDigit() }) {
                            cardMask.value = it
                        }
                    },
                    label = {Text(localizer.getFieldLabel())},
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                // The 3:1:3 weights centre the separator label between two dividers in the row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Divider(modifier = Modifier.weight(3f))
                    Text(
                        text = localizer.getInvoiceTitle(),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center
                    )
                    Divider(modifier = Modifier.weight(3f))
                }
                // The cap of 2 digits matches the phone length that isFormValid accepts.
                OutlinedTextField(
                    value = phoneMask.value,
                    onValueChange = {
                        if (it.length <= 2 && it.all { char -> char.isDigit() }) {
                            phoneMask.value = it
                        }
                    },
                    label = { Text(localizer.getFieldHint()) },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
        },
        confirmButton = {
            val isEnabled = isFormValid(invoiceId.value, cardMask.value, phoneMask.value)
            TextButton(
                onClick = {
                    if (isFormValid(invoiceId.value, cardMask.value, phoneMask.value)) {
                        // Validity is checked again at click time, so a stale enabled state cannot
                        // submit an invalid form.
                        onSubmit.invoke(
                            invoiceId.value.trim(),
                            cardMask.value.trim(),
                            phoneMask.value.trim()
                        )
                    }
                },
                enabled = isEnabled,
            ) {
                // uppercase() with no locale argument uses the device's default locale.
                Text(localizer.getConfirmLabel().uppercase())
            }
        },
        dismissButton = {
            TextButton(onClick = {
                onSubmit.invoke(null, null, null)
            }) {
                Text(localizer.cancelText().uppercase())
            }
        },
    )
}

@Composable
private fun ErrorView(
    localizer: Localizer,
    error: SettingsStep2.Error,
    onEvent: (SettingsEvent2) -> Unit
) {
    // The message is centred on the screen, with one action button under it.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = error.message,
            modifier = Modifier.padding(bottom = 16.dp),
            textAlign = TextAlign.Center
        )
        // When hasOpenSyncSettingsButton is true, the button sends LinkAccountClicked with the
        // retry label; otherwise it sends PayInvoiceClicked with the dismiss label.
        if (error.hasOpenSyncSettingsButton) {
            Button(onClick = { onEvent.invoke(SettingsEvent2.LinkAccountClicked) }) {
                Text(localizer.getRetryLabel())
            }
        } else {
            Button(onClick = { onEvent.invoke(SettingsEvent2.PayInvoiceClicked) }) {
                Text(localizer.getDismissLabel())
            }
        }
    }
}

/**
 * Shows one purchase row: the item text, a purchased or not-purchased status line, and a buy
 * button only while the item is not purchased.
 */
@Composable
internal fun PurchaseItemView(
    item: PurchaseItem,
    purchasedLabel: String,
    notPurchasedLabel: String,
    buttonText: String,
    onPurchase: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the text column all the width left over, which pushes the buy button to
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            val label = if (item.isPurchased) {
                purchasedLabel
            } else {
                notPurchasedLabel
            }
            // The status line uses onSurface at 60% alpha, so it reads as secondary to the bold
            // title.
            Text(
                text = label,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // Purchased items get no spacer or button, so their text column fills the whole row.
        if (!item.isPurchased) {
            Spacer(modifier = Modifier.width(8.dp))
            Button(onClick = onPurchase) {
                Text(buttonText)
            }
        }
    }
}

/**
 * Full-screen centred spinner with a caption, used for both the Loading and the LinkingInvoice
 * steps.
 */
@Composable
private fun ProgressView(text: String) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator()
        Text(
            text = text,
            modifier = Modifier.padding(top = 16.dp),
        )
    }
}

@Composable
private fun PurchasesList(
    localizer: Localizer,
    items: List<PurchaseItem>,
    disableAdsAvailable: Boolean,
    purchaseOfferUrl: String?,
    onEvent: (SettingsEvent2) -> Unit,
) {
    // The list is built in a fixed order: one row per purchase item, then an optional offer
    // footer, then a final slot for the linking button.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The labels are read from the localizer again for each composed row, and each row's
        // callback captures its own item for PurchaseClicked.
        items(items) { item ->
            PurchaseItemView(
                item = item,
                purchasedLabel = localizer.getPurchasedLabel(),
                notPurchasedLabel = localizer.getNotPurchasedLabel(),
                buttonText = localizer.getBuyLabel(),
                onPurchase = {
                    onEvent(SettingsEvent2.PurchaseClicked(item))
                },
            )
        }
        // The footer appears only when an offer URL exists. The captured non-null URL is sent with
        // ShowPurchaseOfferClicked when the clickable text is tapped.
        if (purchaseOfferUrl != null) {
            item {
                val text = localizer.getFooterText()
                val annotated = buildClickableText(text) {
                    onEvent(SettingsEvent2.ShowPurchaseOfferClicked(purchaseOfferUrl))
                }
                Text(
                    text = annotated,
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
        // This slot is always added to the list, but it stays empty when disableAdsAvailable is
        // false.
        item {
            if (disableAdsAvailable) {
                // The button sends LinkAccountClicked, the same event the error view sends, and it
                // is labelled with the same title text as the invoice-linking dialog.
                Button(
                    onClick = {
                        onEvent.invoke(SettingsEvent2.LinkAccountClicked)
                    },
                    modifier = Modifier.padding(16.dp),
                ) {
                    Text(
                        text = localizer.getDialogTitle(),
                    )
                }
            }
        }
    }
}
