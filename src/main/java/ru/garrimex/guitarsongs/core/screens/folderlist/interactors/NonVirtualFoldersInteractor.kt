package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

/**
 * Data source for ordinary, non-virtual folders.
 */
class NonVirtualFoldersInteractor(
    scope: Scope
) : BaseInteractor(scope), FolderListDataSource {

    override val title = fileUtils.foldersTitle()

    /**
     * Passes false, the counterpart of VirtualFoldersInteractor's true.
     */
    override fun observeFolders(): Observable<List<GsFolder>> {
        return repository.observeFolders(false)
    }
}
