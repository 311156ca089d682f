/*
 * Renders a consent screen where the user ticks boxes for the privacy policy, terms of service,
 * crash reporting and analytics, then presses an accept button. Three overloads of
 * NecessaryPoliciesAcceptRequestScreen chain together: the presenter overload collects state and
 * gets services from AppServices, the next applies the theme, and the last lays out the content.
 * The UI keeps no state of its own. Every tap becomes a PolicyOption event sent back through
 * onEvent, and the checkboxes and button only reflect the PolicyState passed in.
 */
package ru.garrimex.guitarsongs.core.screens.policy

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.theme.ThemeProvider
import ru.garrimex.guitarsongs.core.theme.ThemedContent
import ru.garrimex.guitarsongs.core.utils.Localizer

/**
 * One consent row with a checkbox and a clickable, underlined label. Tapping the box fires
 * onCheckedChange, and tapping the label fires onLinkClick.
 */
@Composable
private fun PolicyCheckboxRow(
    localizer: Localizer,
    text: String,
    checked: Boolean,
    onCheckedChange: () -> Unit,
    onLinkClick: () -> Unit,
    showLink: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The new Boolean from Checkbox is dropped. The box shows only the checked value passed
        // in, so it changes only after the caller handles the toggle event and supplies updated
        // state.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange() }
        )
        Spacer(modifier = Modifier.width(8.dp))
        // With showLink the label becomes an AnnotatedString with an italic link suffix; otherwise
        // the plain text is shown. Both branches stay underlined and clickable.
        if (showLink) {
            Text(
                text = localizer.buildItalicLabel(text),
                modifier = Modifier.clickable { onLinkClick() },
                style = MaterialTheme.typography.body1,
                textDecoration = TextDecoration.Underline
            )
        } else {
            Text(
                text = text,
                modifier = Modifier.clickable { onLinkClick() },
                style = MaterialTheme.typography.body1,
                textDecoration = TextDecoration.Underline
            )
        }
    }
}

// Appends the localized link label in italics after the given text.
private fun Localizer.buildItalicLabel(text: String): AnnotatedString {
    val style = SpanStyle(fontStyle = FontStyle.Italic)
    val sb = AnnotatedString.Builder()
    sb.append(text)
    // pushStyle and pop confine italics to the appended suffix, so the leading text keeps the
    // default style. For example, text "Analytics" yields "Analytics (" plus linkLabel plus ")",
    // with only the part from the space onward in italics.
    sb.pushStyle(style)
    sb.append(" (${this.linkLabel()})")
    sb.pop()
    return sb.toAnnotatedString()
}

@Composable
fun NecessaryPoliciesAcceptRequestScreen(viewModel: PolicyPresenter) {
  // collectAsState subscribes to the presenter's state and recomposes on each new value. Reading
  // state.value here means the lower overloads receive a plain PolicyState.
  val state = viewModel.state.collectAsState()
  NecessaryPoliciesAcceptRequestScreen(
    themeManager = AppServices.getTheme(),
    localizer = AppServices.getStorage(),
    state = state.value,
    onEvent = { viewModel.handleEvent(it) }
  )
}

@Composable
fun NecessaryPoliciesAcceptRequestScreen(
  themeManager: ThemeProvider,
  localizer: Localizer,
  state: PolicyState,
  onEvent: (PolicyOption) -> Unit
) {
  // Content is wrapped in the theme from themeManager. The overload below takes no theme and
  // renders under whatever theme surrounds it.
  ThemedContent(themeManager) {
    NecessaryPoliciesAcceptRequestScreen(localizer, state, onEvent)
  }
}

@Composable
fun NecessaryPoliciesAcceptRequestScreen(
  localizer: Localizer,
  state: PolicyState,
  onEvent: (PolicyOption) -> Unit
) {
    Surface {
      // verticalScroll keeps the title, the four rows and the button reachable when together they
      // are taller than the screen.
      Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(
          text = localizer.title(),
          modifier = Modifier.padding(bottom = 16.dp),
          style = MaterialTheme.typography.h6
        )
        // The first two rows show no link suffix, but tapping their label still sends the Open
        // event for the matching document.
        PolicyCheckboxRow(
                localizer = localizer,
          text = localizer.acceptPrivacyPolicyText(),
          checked = state.isAcceptPrivacyPolicyChecked,
          onCheckedChange = { onEvent(PolicyOption.TogglePrivacyPolicy.INSTANCE) },
                onLinkClick = { onEvent(PolicyOption.OpenPrivacyPolicy.INSTANCE) }
        )
        PolicyCheckboxRow(
          localizer = localizer,
          text = localizer.acceptTermsText(),
          checked = state.isAcceptTermsOfServiceChecked,
          onCheckedChange = { onEvent(PolicyOption.ToggleTermsOfService.INSTANCE) },
                onLinkClick = { onEvent(PolicyOption.OpenTermsOfService.INSTANCE) }
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The divider separates the privacy policy and terms rows from the crash-reporting and
        // analytics consents below it.
        Divider()
        Spacer(modifier = Modifier.height(4.dp))
        PolicyCheckboxRow(
          localizer = localizer,
          text = localizer.crashlyticsPolicyText(),
          checked = state.isAcceptCrashlyticsPrivacyPolicyChecked,
          onCheckedChange = { onEvent(PolicyOption.ToggleCrashlyticsPrivacyPolicy.INSTANCE) },
                onLinkClick = { onEvent(PolicyOption.OpenCrashlyticsPrivacyPolicy.INSTANCE) },
          showLink =  true
        )
        Spacer(modifier = Modifier.height(4.dp))
        PolicyCheckboxRow(
          localizer = localizer,
          text = localizer.analyticsPolicyText(),
                checked = state.isAcceptAnalyticsPrivacyPolicyChecked,
          onCheckedChange = { onEvent(PolicyOption.ToggleAnalyticsPrivacyPolicy.INSTANCE) },
                onLinkClick = { onEvent(PolicyOption.OpenAnalyticsPrivacyPolicy.INSTANCE) },
          showLink =  true
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The button's enabled flag comes straight from state.isPrivacyAndTermsAccepted. This
        // screen does not decide which boxes are required before Accept can be sent.
        Button(
          onClick = { onEvent(PolicyOption.Accept.INSTANCE) },
          modifier = Modifier.fillMaxWidth(),
          enabled = state.isPrivacyAndTermsAccepted
        ) {
                Text(text = localizer.buttonText())
        }
      }
    }
}
