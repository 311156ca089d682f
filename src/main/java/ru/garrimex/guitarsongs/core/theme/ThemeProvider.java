package ru.garrimex.guitarsongs.core.theme;

import kotlinx.coroutines.flow.m0;

/**
 * Theme access goes through observeTheme alone; there is no direct getter here.
 */
public interface ThemeProvider {
    m0 observeTheme();
}
