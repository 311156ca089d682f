/*
 * Exposes a folder's item stream from the repository and the folder name as title. It subscribes
 * once at construction with empty handlers and disposes that subscription when the scope closes.
 */
package ru.garrimex.guitarsongs.core.screens.playlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class FolderLoader(scope: Scope, folder: GsFolder) : BaseInteractor(scope) {
    @Suppress("UNCHECKED_CAST")
    val songsObservable = repository.loadFolderItems(folder) as Observable<List<Playlist>>
    private val subscription = songsObservable.subscribe({}, {})

    val title = folder.name

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }
}
