/*
 * Exposes the design setting as an observable theme. The flow starts from the stored theme, and a
 * listener registered at construction pushes the new theme whenever the design key changes.
 */
package ru.garrimex.guitarsongs.core.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.AppSettings

class PreferencesThemeManager(
    appPreferences: AppSettings
) : ThemeProvider {

    private val currentTheme = MutableStateFlow(appPreferences.appTheme)
    private val themeFlow: StateFlow<AppTheme> = currentTheme

    init {
        // обновляем тему при изменении настройки дизайна
        appPreferences.addListener { key ->
            if (key == SettingKey.EDesign) {
                // StateFlow ignores a value equal to the current one, so rewriting the same theme
                // emits nothing.
                currentTheme.value = appPreferences.appTheme
            }
        }
    }

    override fun observeTheme(): StateFlow<AppTheme> = themeFlow
}
