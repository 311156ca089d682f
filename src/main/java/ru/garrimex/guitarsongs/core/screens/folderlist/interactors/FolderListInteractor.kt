/*
 * Handles folder writes and song imports for the folder list by forwarding calls to repository and
 * navigator and casting their results to the interface types. One instance acts as
 * FolderInteractor, ListMapper and ListCompleter<GsFolder>, and FolderListScreen gives it to
 * ListPresenter and FilePickerPresenter.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

/**
 * The casts check only the outer Single type at runtime. Element types are erased, so a mismatch
 * would fail where the value is used.
 */
@Suppress("UNCHECKED_CAST")
class FolderListInteractor(
    scope: Scope
) : BaseInteractor(scope), FolderInteractor, ListMapper, ListCompleter<GsFolder> {

    /**
     * Saves the folder and returns what repository.saveFolder emits.
     */
    override fun updateFolder(folder: GsFolder): Single<GsFolder> {
        return repository
            .saveFolder(folder) as Single<GsFolder>
    }

    override fun createFolder(text: String, virtual: Boolean): Single<GsFolder> {
        // Only name and isVirtual are set, and all other GsFolder fields keep their defaults.
        return GsFolder(
            name = text,
            isVirtual = virtual,
        ).let { repository.saveFolder(it) as Single<GsFolder> }
    }

    override fun deleteAll(items: List<GsFolder>): Completable {
        return repository.removeFolders(items)
    }

    /**
     * The import uses fixed null and -1 arguments. Folder observers are notified in map, so only
     * after the import emits.
     */
    override fun toSongsSingle(paths: List<String>): Single<Any> {
        return (navigator
            .search(null, paths, -1) as Single<Any>)
            .mapSingle { repository.notifyFolderChanged(false); it }
    }

    override fun renameFolder(folder: GsFolder, name: String): Completable {
        return repository.renameFolder(folder, name)
    }
}
