/*
 * View contract whose only addition is toggling whether the screen stays on.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SongTextPresenter6 extends BaseView {

    void setKeepScreenOn(boolean enabled);
}
