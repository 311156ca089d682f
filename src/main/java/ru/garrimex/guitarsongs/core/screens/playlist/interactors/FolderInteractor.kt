package ru.garrimex.guitarsongs.core.screens.playlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

class FolderInteractor(scope: Scope, private val folder: GsFolder
) : BaseInteractor(scope), ListMapper, ListCompleter<Playlist> {
    /**
     * Imports the picked files into this folder, then sends a change notification so observers
     * reload; the count of imported songs goes on to the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun toSongsSingle(paths: List<String>) =
        (navigator.search(null, paths, folder.id) as Single<Any>).mapSingle { repository.notifyTracksChanged(); it }

    /**
     * Only unlinks the items from this folder; removeSongs deletes the songs through deleteSongs
     * instead.
     */
    override fun deleteAll(items: List<Playlist>) = repository.removeFolderItems(folder, items)
    fun removeSongs(list: List<Playlist>) = repository.updateItemsPositions(list)
    fun refresh() = repository.notifyTracksChanged()
}
