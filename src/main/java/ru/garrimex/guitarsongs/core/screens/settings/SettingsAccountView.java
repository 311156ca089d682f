/*
 * Display contract for an account settings form: it sets a summary, title, description, value and
 * hint, shows a name error, toggles a flag and shows progress.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SettingsAccountView extends BaseView {

    void setNameError(String message);

    void showProgress();

    void setSummary(String title);

    void setTitleText(String title);

    void setFlag(boolean visible);

    void setDescription(String message);

    void setValue(String value);

    void setHint(String hint);
}
