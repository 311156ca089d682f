package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

/**
 * Data source for virtual folders.
 */
class VirtualFoldersInteractor(
    scope: Scope
) : BaseInteractor(scope), FolderListDataSource {

    override val title = fileUtils.virtualFoldersTitle()

    override fun observeFolders(): Observable<List<GsFolder>> {
        // Passes true, the counterpart of NonVirtualFoldersInteractor's false.
        return repository.observeFolders(true)
    }
}
