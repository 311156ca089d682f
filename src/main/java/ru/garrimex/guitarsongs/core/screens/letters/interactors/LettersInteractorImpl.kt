package ru.garrimex.guitarsongs.core.screens.letters.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.map
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.MainAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule.ListType
import ru.garrimex.guitarsongs.core.screens.salist.interactors.MainSongListInteractor

/**
 * The first letters of the main song or author list, in list order, with '#' for the names that
 * start with anything but a letter: the buckets LetterSongsInteractor and LetterBucketInteractor
 * filter by.
 */
class LettersInteractorImpl(scope: Scope, val type: ListType) : BaseInteractor(scope), LettersInteractor {

    private val names: Observable<List<String>> = when (type) {
        ListType.Songs -> scope.get<MainSongListInteractor>().observeItems().map { pair -> pair.first.map { it.name } }
        ListType.Authors -> scope.get<MainAuthorInteractor>().observable.map { pair -> pair.first.map { it.name } }
    }

    override fun observeLetters(): Observable<List<Char>> = names.map { list ->
        list.mapNotNull { it.getOrNull(0) }.map { if (it.isLetter()) it else '#' }.distinct()
    }

    override fun getTitle(): String = fileUtils.menuSongs()
}
