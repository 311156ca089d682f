/*
 * Shares folders as a playlist: the chosen positions in the sectioned data source, or every item
 * for the share-all action, are mapped to folder ids and wrapped in SongListKey.Playlist.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.SharePresenter2

/**
 *  Шаринг плейлиста папок
 */
class FolderSharePresenter(scope: Scope, dataSource: SectionedList) : SharePresenter2(scope, dataSource) {
    override fun onStart() {
        super.onStart()
        // Share-all is passed along with whether the data source holds any items, so the flag is
        // false when the count is zero.
        val hasItems = dataSource.getCount() > 0
        currentView?.setSortOrder(MenuAction.ShareAll, hasItems)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return if (action == MenuAction.ShareAll) {
            // Пошарить всё
            val ids = List(dataSource.getCount()) { (dataSource.getItem(it) as GsFolder).id }
            share(shareItems = SongListKey.Playlist(ids))
            true
        } else super.isFeatureAvailable(action)
    }

    override fun getSongListKey(positions: List<Int>): SongListKey {
        logUsage(logger2, "SALFB", "sharePLS")
        // Each position must be in range of dataSource.
        return SongListKey.Playlist(positions.map {
            (dataSource.getItem(it) as GsFolder).id
        })
    }

}
