/*
 * Builds a copy of a song on a repository worker and delivers it as a Single. The new SongAuthor
 * is made from the source and given the editable song that the DAO loads by the source's GUID.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SongDuplicateInteractor(scope: Scope) : BaseInteractor(scope) {
    fun duplicateSong(sa: SongAuthor): Single<SongAuthor> {
        val worker = repository.roundRobinThread()
        return ConcurrencyFactory.createNamedSingle("gfsd", worker, sa){source, dao ->
            val song = SongAuthor(source)
            song.setSong(dao.getEditableSong(source.requireSongGuid()))
            song
        }
    }
}
