package ru.garrimex.guitarsongs.core.screens.playlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

class FolderInteractor(scope: Scope, private val folder: GsFolder
) : BaseInteractor(scope), ListMapper, ListCompleter {
    /**
     * Imports the picked files into this folder, then turns the result into a change notification
     * so observers reload.
     */
    override fun toSongsSingle(paths: List<String>) =
        getSongSource().importFiles(null, paths, folder.id).map { getRepository().notifyChanged()}

    /**
     * Only unlinks the items from this folder; removeSongs deletes the songs through deleteSongs
     * instead.
     */
    override fun deleteAll(items: List<String>) = getRepository().removeFromFolder(folder, items)
    fun removeSongs(list: List<String>) = getRepository().deleteSongs(list)
    fun refresh() = getRepository().notifyChanged()
}
