/*
 * Supplies FavoriteDelegate with the Song behind a list position by casting the row to SongAuthor
 * and taking its song.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenItemUpdater

class SongItemDelegate(scope: Scope,
                       private val dataSource: ItemList,
                       interactor: ScreenItemUpdater
) : FavoriteDelegate(scope, interactor) {
    override fun getItem(position: Int): Song {
        // The !! throws when the row has no song, so only positions of song rows may be passed
        // here.
        return (dataSource.getItem(position) as SongAuthor).getSong()!!
    }
}
