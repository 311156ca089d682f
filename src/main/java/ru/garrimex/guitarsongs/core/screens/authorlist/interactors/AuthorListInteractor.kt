/*
 * Contract for a source of authors: a stream of author lists paired with a string, a title, and an
 * optional stored position.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.interactors

import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware

interface AuthorListInteractor : KoinAware {
    /**
     * The default does nothing, so sources without a stored position can leave it out.
     */
    fun setAuthor(pos: VersionInfo) {
    }

    val observable: Observable<Pair<List<GsAuthor>, String>>

    val author: VersionInfo?
        get() = null

    val title: String
}
