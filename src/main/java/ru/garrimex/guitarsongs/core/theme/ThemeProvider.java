/*
 * Supplies the app theme as a StateFlow, which always holds a current value.
 */
package ru.garrimex.guitarsongs.core.theme;

import kotlinx.coroutines.flow.StateFlow;
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme;

public interface ThemeProvider {
    StateFlow<AppTheme> observeTheme();
}
