/*
 * Supplies the playlist folder list that FolderListScreen pairs with PlaylistRouter. Folders come
 * from repository.loadFolders(false) and the title from fileUtils.menuPlaylists().
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

@Suppress("UNCHECKED_CAST")
class NonVirtualFoldersInteractor(
    scope: Scope
) : BaseInteractor(scope), FolderListDataSource {

    /**
     * Read once at construction, and getTitle returns this cached value.
     */
    private val title = fileUtils.menuPlaylists()

    override fun getTitle(): String = title

    override fun observeFolders(): Observable<List<GsFolder>> {
        return repository.loadFolders(false) as Observable<List<GsFolder>>
    }
}
