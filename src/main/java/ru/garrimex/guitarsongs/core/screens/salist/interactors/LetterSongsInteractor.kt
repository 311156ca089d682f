/*
 * Narrows the main song list to the songs whose name starts with one character, and uses that
 * character as the title. Each list emitted by the child interactor is filtered again. Unlike the
 * other lists, it holds no subscription of its own.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.map
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class LetterSongsInteractor(scope: Scope, private val childInteractor: MainSongListInteractor, private val letter: Char) :
    BaseInteractor(scope), SaListInteractor {
    override fun select(pos: VersionInfo) {
        ScrollPositionHelper.setScrollPos(this, pos)
    }

    override fun getSelected(): VersionInfo? = ScrollPositionHelper.getScrollPos(this)
    override val title = letter.toString()

    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> =
        childInteractor.observeItems().map {
            // For 'A', "Abc" is kept and "abc" is dropped, because the comparison is
            // case-sensitive. An empty name gives null and is dropped by both branches.
            val list = it.first
            // '#' collects the items whose name starts with a non-letter
            val newList = if (letter != '#') list.filter { song -> song.name.getOrNull(0) == letter }
            else
                list.filter { song -> song.name.getOrNull(0)?.isLetter() == false }
            Pair(newList, "")
        }
}
