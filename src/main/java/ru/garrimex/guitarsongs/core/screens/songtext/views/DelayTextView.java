/*
 * View contract to show or hide the delay element and request relayout.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.views;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface DelayTextView extends BaseView {

    void setDelayVisible(boolean visible);
    void requestLayout();
}
