/*
 * Shows a purchase confirmation dialog built from a PurchaseState and reports user clicks back as
 * PurchaseAction values. Three overloads chain together. The one taking the view model collects
 * its state and gets the theme and localizer from AppServices. The theme overload wraps the
 * content in ThemedContent. The innermost one lays out the title, description, price, confirm
 * question, an optional policy link and two buttons. Apart from the remembered scroll position,
 * the layout holds no state: the link and both buttons report only through onEvent.
 */
package ru.garrimex.guitarsongs.core.screens.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.screens.base.DialogButton
import ru.garrimex.guitarsongs.core.screens.base.buildClickableText
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer

/**
 * Entry point tied to the view model: it recomposes whenever the state flow emits and passes every
 * action to handleEvent.
 */
@Composable
fun PurchaseConfirmScreen(viewModel: PurchaseConfirmViewModel) {
    val state by viewModel.state.collectAsState()
    val theme = AppServices.getTheme()
    // The object returned by getStorage is what the layout uses as its Localizer for every
    // user-visible string.
    val localizer = AppServices.getStorage()

    PurchaseConfirmScreen(theme, localizer, state) { viewModel.handleEvent(it) }
}

/**
 * Overload that takes the theme and localizer as arguments, so the layout does not depend on
 * AppServices.
 */
@Composable
fun PurchaseConfirmScreen(
    themeManager: ThemeProvider,
    localizer: Localizer,
    state: PurchaseState,
    onEvent: (PurchaseAction) -> Unit
) {
    ThemedContent(themeManager) {
        PurchaseConfirmScreen(localizer, state, onEvent)
    }
}

/**
 * Layout with no state of its own; the vertical scroll lets a long description stay reachable when
 * it is taller than the screen.
 */
@Composable
fun PurchaseConfirmScreen(localizer: Localizer, state: PurchaseState, onEvent: (PurchaseAction) -> Unit) {
    Surface {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Заголовок
            Text(
                text = state.title,
                style = MaterialTheme.typography.h6,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Описание
            Text(
                text = state.description.trim(),
                style = MaterialTheme.typography.body2,
                modifier = Modifier.padding(bottom = 12.dp)
            )


            // Пояснение
            TextBody(localizer.formatPrice(state.price))
            val linkText = localizer.confirmQuestion()

            // TextBody appends its own 8dp bottom padding to the modifier it receives, so this
            // call ends up with 8dp + 8dp = 16dp below the confirm question.
            TextBody(
                text = linkText,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // if exists link add text with link
            val policyType = state.policyType
            // The link is shown only when the state carries a policy type; copying it into a local
            // val lets the click lambda pass it as non-null.
            if (policyType != null) {

                // Текст ссылки
                val linkTextPlusText = localizer.policyLinkText(state.policyText)

                // Событие при клике
                val onLinkClick = { onEvent(PurchaseAction.OfferLinkClicked(policyType)) }

                // clickable text
                Text(
                    text = buildClickableText(
                        text = linkTextPlusText,
                        onClick = onLinkClick
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    style = MaterialTheme.typography.body2
                )
            }

            // Кнопки
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel sends Dismissed, which the view model turns into Finish(false).
                DialogButton(
                    text = localizer.cancelText(),
                    modifier = Modifier.padding(end = 4.dp),
                    onClick = { onEvent(PurchaseAction.Dismissed) },
                )

                // Confirm sends Confirmed; the view model records consent when a policy type is
                // set and then finishes with true.
                DialogButton(
                    text = state.policyText,
                    modifier = Modifier.padding(start = 4.dp),

                    onClick = { onEvent(PurchaseAction.Confirmed) },
                )
            }
        }
    }
}

/**
 * Body-text helper: uses the body1 style and adds 8dp of bottom padding after any modifier the
 * caller passes.
 */
@Composable
private fun TextBody(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        style = MaterialTheme.typography.body1,
        modifier = modifier.padding(bottom = 8.dp)
    )
}
