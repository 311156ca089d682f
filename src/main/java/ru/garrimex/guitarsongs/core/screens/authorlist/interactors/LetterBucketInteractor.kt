/*
 * Narrows the main author list to the authors filed under one index letter. It maps the main
 * interactor's stream and replaces that stream's string with an empty one. The stored position
 * keeps the interface defaults, so nothing is saved or restored for a bucket.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.map
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class LetterBucketInteractor(
    scope: Scope,
    private val childInteractor: MainAuthorInteractor,
    private val letter: Char,
) : BaseInteractor(scope), AuthorListInteractor {
    override val observable
        get() = childInteractor.observable.map(::filterByLetter)

    override val title: String = letter.toString()

    private fun filterByLetter(pair: Pair<List<GsAuthor>, String>): Pair<List<GsAuthor>, String> {
        val list = pair.first
        // '#' collects the authors whose name starts with anything but a letter
        val new = if (letter != '#')
            // The match is case-sensitive, and an author with an empty name never matches.
            list.filter { it.name.getOrNull(0) == letter }
        else
            list.filter { !(it.name.getOrNull(0)?.isLetter() ?: return@filter false) }
        return new to ""
    }
}
