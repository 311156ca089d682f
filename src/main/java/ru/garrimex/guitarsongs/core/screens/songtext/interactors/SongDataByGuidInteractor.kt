/*
 * Loads a song-author pair by its song and author guids and exposes it as a stream of GsSongData
 * with zero user comments.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.map
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SongDataByGuidInteractor(
    scope: Scope,
    saGuid: SongAuthorGuid
) : BaseInteractor(scope),
    PlaybackInteractor {

    @Suppress("UNCHECKED_CAST")
    private val dataObservable: Observable<SongData> =
        (repository.loadSongAuthor(saGuid.songGuid, saGuid.authorGuid) as Observable<SongAuthor>)
            .map { SongData.GsSongData(sa = it, userCommentsCount = 0) }

    /**
     * A subscription with no-op handlers is opened at construction and kept until onScopeClosed
     * disposes it. Errors reaching it are dropped.
     */
    private val disposable = dataObservable.subscribe(onNextBlock = {}, onError = {})

    override fun getPlaybackEvents(): Observable<SongData> = dataObservable

    override fun onScopeClosed() {
        super.onScopeClosed()
        disposable.dispose()
    }

}
