package ru.garrimex.guitarsongs.core.screens.general.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class DirectoryInteractor(scope: Scope) : BaseInteractor(scope) {

    fun browseDirectory(path: String): Single<List<FileModel>> {
        // Browses a single path without changing repository.currentFolder.
        return repository.loadFolderContent(currentFolder = null, importFolders = listOf(path), channel = -1)
    }

    fun changeDirectory(path:String): Single<List<FileModel>>{
        // Changes repository state, so later reloads use this path.
        repository.currentFolder = path
        return repository.reloadCurrentFolder()
    }

}
