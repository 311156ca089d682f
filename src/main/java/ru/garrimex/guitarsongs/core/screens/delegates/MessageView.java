/*
 * Extends BaseView with showMessage, which takes a single String message.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface MessageView extends BaseView {
    void showMessage(String message);
}
