/*
 * Extends BaseView with setTitle, which takes the title as a String.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface TitleView extends BaseView {
     void setTitle(String title);
}
