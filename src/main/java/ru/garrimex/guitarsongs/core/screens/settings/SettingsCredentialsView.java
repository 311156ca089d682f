/*
 * Shows separate email and password error messages on a credentials settings view.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SettingsCredentialsView extends BaseView {

    void showEmailError(String message);

    void showPasswordError(String message);
}
