/*
 * Form contract for email and password entry: setters fill the fields and their errors and toggle
 * loading, enabled and visible states.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SettingsFormView extends BaseView {

    void setEmailError(String message);

    void setEnabled(boolean enabled);

    void setPasswordError(String message);

    void setEmail(String email);

    void setPassword(String password);

    void setLoading(boolean visible);

    void setVisible(boolean visible);

    /**
     * Lets a caller ask the view whether its current input passes its checks.
     */
    boolean isValid();
}
