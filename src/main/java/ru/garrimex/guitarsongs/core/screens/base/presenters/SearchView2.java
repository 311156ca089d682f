/*
 * Adds one query setter to the BaseView contract.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SearchView2 extends BaseView {
    void setQuery2(String query);
}
