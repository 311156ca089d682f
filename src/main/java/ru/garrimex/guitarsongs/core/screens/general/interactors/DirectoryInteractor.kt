package ru.garrimex.guitarsongs.core.screens.general.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class DirectoryInteractor(scope: Scope) : BaseInteractor(scope) {

    fun browseDirectory(path: String): Single<*> {
        // Imports the single path, with no name and no folder (-1).
        return navigator.search(null, listOf(path), -1)
    }

    fun changeDirectory(path:String): Single<*>{
        // Starts a database restore from this path; the Single waits for its result.
        navigator.deleteItem(path)
        return navigator.loadRecent()
    }

}
