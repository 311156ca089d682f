/*
 * Supplies the virtual folder list that FolderListScreen pairs with VirtualRouter, observing
 * repository.loadFolders(true).
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

@Suppress("UNCHECKED_CAST")
class VirtualFoldersInteractor(
    scope: Scope
) : BaseInteractor(scope), FolderListDataSource {

    /**
     * The title comes from fileUtils.menuFolders() once, at construction, and getTitle reuses it.
     */
    private val title = fileUtils.menuFolders()

    override fun getTitle(): String = title

    override fun observeFolders(): Observable<List<GsFolder>> {
        return repository.loadFolders(true) as Observable<List<GsFolder>>
    }
}
