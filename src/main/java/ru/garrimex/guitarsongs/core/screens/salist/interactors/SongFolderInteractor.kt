/*
 * Turns a list of paths into songs by asking the navigator to search within the currently selected
 * folder. If setSelectedFolder has not been given a folder, the search gets a null name.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

class SongFolderInteractor(scope: Scope) : BaseInteractor(scope), ListMapper{
    override fun toSongsSingle(paths: List<String>): Single<Pair<List<SongAuthor>, String>> =
        navigator.search(selectedFolder?.name, paths, -1) as Single<Pair<List<SongAuthor>, String>>

    /**
     * Read at each toSongsSingle call, so a change affects only later searches.
     */
    private var selectedFolder: GsAuthor? = null
    fun setSelectedFolder(folder: GsAuthor?) {
        selectedFolder = folder
    }
}
