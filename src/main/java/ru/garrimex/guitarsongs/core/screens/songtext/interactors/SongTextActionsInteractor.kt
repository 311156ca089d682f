/*
 * Groups the song-text screen's write actions behind five interfaces. Each one is implemented by a
 * single repository call whose Completable is returned unchanged.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SongTextActionsInteractor(scope: Scope) : BaseInteractor(scope),
    SongUpdateInteractor,
    SongPartInteractor,
    SongPartDeleteInteractor,
    SongSaveInteractor,
    SongDeleteInteractor {

    /**
     * None of these methods does any work beyond picking the repository method. Threading and
     * errors are left to the returned Completable.
     */
    override fun updateSong(song: Song): Completable = repository.updateReadMark(song)

    override fun saveSong(song: Song): Completable = repository.updateSongData(song)

    override fun deleteSong(sa: SongAuthor): Completable = repository.addToHistory(sa)

    override fun savePart(sed: SongEditData): Completable = repository.updateSongFontSize(sed)

    override fun removePart(sed: SongEditData): Completable = repository.updateTonality(sed)


}
