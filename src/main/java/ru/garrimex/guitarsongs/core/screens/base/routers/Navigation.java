/*
 * Static helpers that apply default arguments before calling MainRouter's navigateToUrl or
 * navigateToSettingScreen.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

import ru.garrimex.guitarsongs.core.entities.enums.SettingKey;
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection;

// Default-argument helpers: each bit of the mask marks a parameter that takes its default value.
public abstract class Navigation {
    public static void navigateToSettingScreen(MainRouter router, SettingsSection section, SettingKey k, int mask, Object marker) {
        // Any non-null marker is rejected, so callers pass null; only the mask selects defaults.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: navigateToSettingScreen");
        }
        // Example: mask 3 sends General and a null key, while mask 0 passes both arguments through
        // unchanged.
        if ((mask & 1) != 0) {
            section = SettingsSection.General;
        }
        if ((mask & 2) != 0) {
            k = null;
        }
        router.navigateToSettingScreen(section, k);
    }
    public static void navigateToUrl(MainRouter router, String url, String title, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: navigateToUrl");
        }
        // Bit 1 is never checked here, so url always keeps the value passed in.
        if ((mask & 2) != 0) {
            title = null;
        }
        router.navigateToUrl(url, title);
    }
}
