/*
 * Extended view notified when a news item is selected, together with a genre string.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters;

import ru.garrimex.guitarsongs.core.entities.GsNews;
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView;

public interface MainSongRouter extends ExtendedView {
    void onItemSelected(GsNews dataItem, String genre);
}
