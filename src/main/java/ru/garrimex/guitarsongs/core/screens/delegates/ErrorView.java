/*
 * Extends BaseView with one method, showError2, which receives the message text as a String.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface ErrorView extends BaseView {
    void showError2(String message);
}
