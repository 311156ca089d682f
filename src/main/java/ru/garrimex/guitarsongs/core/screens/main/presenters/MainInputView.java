/*
 * Extended view that takes a query string and reports whether anything is selected.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters;

import ru.garrimex.guitarsongs.core.screens.base.ExtendedView;

public interface MainInputView extends ExtendedView {
    void setQuery(String query);
    boolean hasSelection();
}
