/*
 * Settings view contract that shows the current language, resets settings, and takes one boolean
 * setter per display or behavior toggle, such as chords, theme, vibration and metronome.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface GeneralSettingsView extends BaseView {
    void showLanguage(String lang);
    void resetSettings();
    void setShowChords(boolean enabled);
    void setShowTabs(boolean enabled);
    void setShowLyrics(boolean enabled);
    void setNotifications(boolean enabled);
    void setLeftHanded(boolean enabled);
    void setDarkTheme(boolean enabled);
    void setKeepScreenOn(boolean keep);
    void setVibrate(boolean enabled);
    void setMetronome(boolean enabled);
}
