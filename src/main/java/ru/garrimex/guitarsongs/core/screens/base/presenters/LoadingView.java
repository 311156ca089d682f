/*
 * Adds a single boolean loading switch to the BaseView contract.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface LoadingView extends BaseView {
    void setLoading(boolean isLoading);
}
