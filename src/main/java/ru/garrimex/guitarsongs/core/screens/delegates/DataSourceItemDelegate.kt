/*
 * Supplies the inherited FavoriteDelegate logic with the song at a list position, taken from the
 * Playlist stored at that position in the sectioned data source.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenItemUpdater

class DataSourceItemDelegate(
    scope: Scope,
    private val dataSource: SectionedList,
    interactor: ScreenItemUpdater,
) : FavoriteDelegate(scope, interactor) {

    /**
     * Expects a Playlist at the position whose song is set; any other item type fails the cast,
     * and a null song throws.
     */
    override fun getItem(position: Int): Song =
        (dataSource.getItem(position) as Playlist).getSong()!!
}
