package ru.garrimex.guitarsongs.core.screens.folderlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

class FolderListInteractor(
    scope: Scope
) : BaseInteractor(scope), FolderListInteractor2, ListMapper, ListCompleter {

    /**
     * This does not query songs; it inserts the folder and returns what repository.insertFolder
     * emits.
     */
    override fun getFolderSongs(folder: GsFolder): Single<GsFolder> {
        return repository
            .insertFolder(folder)
    }

    /**
     * Only name and virtual are set; every other field keeps its GsFolder default.
     */
    override fun createFolder(text: String, virtual: Boolean): Single<GsFolder> {
        return GsFolder(
            name = text,
            virtual = virtual,
        ).let { repository.insertFolder(it) }
    }

    override fun deleteAll(items: List<GsFolder>): Completable {
        return repository.deleteFolders(items)
    }

    /**
     * The import uses fixed null and -1 arguments. The progress flag is cleared in map, so only
     * after importFiles emits.
     */
    override fun toSongsSingle(paths: List<String>): Single<Unit> {
        return importer
            .importFiles(null, paths, -1)
            .map { repository.setProgress(false) }
    }

    override fun renameFolder(folder: GsFolder, name: String): Completable {
        return repository.renameFolder(folder, name)
    }
}
