/*
 * Handles folder operations for songs by delegating to the repository, and keeps one shared stream
 * of all folders open for the interactor's lifetime. That stream is subscribed at construction
 * with handlers that ignore values and errors, so it stays active until onScopeClosed disposes the
 * subscription. observeSongs returns that same stream.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory

@Suppress("UNCHECKED_CAST")
class SongFolderInteractor(scope: Scope) : BaseInteractor(scope), SongsInteractor {

    /**
     * Property initializers run after BaseInteractor's init, so this line resolves the repository
     * during construction.
     */
    private val resultObservable = repository.loadAllFolders() as Observable<List<GsFolder>>
    private val subscription = resultObservable.subscribe(::ignoreList, ::ignoreError)


    private fun ignoreList(it: List<GsFolder>) {
    }

    private fun ignoreError(it: Exception) {
    }

    override fun getSongsPage(csas: List<SongAuthor>, page: Int): Single<GsFolder> {
        return repository.createFolderFromSongs(csas, page) as Single<GsFolder>
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }

    override fun deleteSongs(csa: SongAuthor, folderIds: IntArray): Completable {
        return repository.setSongFolders(csa, folderIds)
    }

    /**
     * Ids of the folders the song is in.
     */
    override fun saveSong(songGuid: Guid): Single<List<Int>> {
        // Runs the folder-id lookup through the DAO on the repository's roundRobinThread, with the
        // guid passed as the argument.
        return ConcurrencyFactory.createSingle(repository.roundRobinThread(), songGuid) { arg, dao ->
            dao.getFolderIdsOfSong(arg)
        }
    }

    override fun findSong(folderName: String): Single<GsFolder> {
        return repository.saveFolder(GsFolder(name = folderName)) as Single<GsFolder>
    }

    override fun observeSongs(): Observable<List<GsFolder>> = resultObservable


}
