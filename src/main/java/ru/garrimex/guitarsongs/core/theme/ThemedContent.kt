/*
 * Collects the provider's theme flow as Compose state and rewraps content in GuitarSongsTheme
 * whenever the theme changes.
 */
package ru.garrimex.guitarsongs.core.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun ThemedContent(themeManager: ThemeProvider, content: @Composable () -> Unit) {
    val theme by themeManager.observeTheme().collectAsState()
    GuitarSongsTheme(theme) { content() }
}
