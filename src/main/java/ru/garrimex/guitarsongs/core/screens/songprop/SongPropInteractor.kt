/*
 * Supplies the song-properties presenter with a screen title, the song's stored edit data and a
 * prefilled working copy, and saves edit data against the copy's song through the repository.
 */
package ru.garrimex.guitarsongs.core.screens.songprop

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SongPropInteractor(scope: Scope, sa: SongAuthor): BaseInteractor(scope) {
    val title: String = fileUtils.songPropertiesTitle()
    val details: SongEditData = sa.song!!.sed

    // Working copy whose edit data is prefilled with the song's defaults
    val details2: SongAuthor

    fun saveDetails(sed: SongEditData): Completable = repository.updateSongAndEditData(details2.song!!, sed)

    init {
        val copy = SongAuthor(sa)
        val s = copy.song!!
        // Prefilling applies only to non-system songs: duration always, font size only when none
        // is stored.
        if (!s.isSystem) s.sed.duration = s.duration
        if (!s.isSystem && !s.sed.hasFontSize) s.sed.fontSize = preferences.songTextSize
        details2 = copy
    }
}
