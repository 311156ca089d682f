/*
 * Extends BaseView with one no-argument method, refreshContent, and nothing else.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface ProgressView extends BaseView {
    void refreshContent();
}
