/*
 * Adds a no-argument error-dialog request on top of BaseView; FilterView builds on it.
 */
package ru.garrimex.guitarsongs.core.screens.base;

public interface ErrorView extends BaseView {
    void showErrorDialog();
}
