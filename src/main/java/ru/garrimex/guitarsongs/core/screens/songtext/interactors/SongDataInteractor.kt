/*
 * Serves an already loaded SongAuthor as playback data. Each call to getPlaybackEvents wraps it in
 * a new GsSongData with zero comments and returns a stream that emits just that one value.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SongDataInteractor(
    scope: Scope,
    private val sa: SongAuthor
) : BaseInteractor(scope), PlaybackInteractor {

    override fun getPlaybackEvents(): Observable<SongData> {
        val data = SongData.GsSongData(sa = sa, userCommentsCount = 0)
        return ConcurrencyFactory.just(data)
    }

}
