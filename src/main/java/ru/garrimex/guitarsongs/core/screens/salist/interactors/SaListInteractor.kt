/*
 * Interactor of a SongAuthor list that is emitted paired with a string; select takes a
 * VersionInfo, and getSelected returns one or null.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor

interface SaListInteractor : ScreenInteractor {

    fun select(pos: VersionInfo)

    val title: String?

    fun getSelected(): VersionInfo?

    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>>
}
