/*
 * Two handlers are registered, and each claims only its own view type by returning true. A
 * LettersView gets progress and then the interactor's letters set into the router. A FilterView
 * gets the interactor's title as its query.
 */
package ru.garrimex.guitarsongs.core.screens.letters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.letters.interactors.LettersInteractor

/**
 * Shows the letters the interactor emits; a tap opens the list of that letter.
 */
class LettersPresenter(
    scope: Scope,
    private val lettersInteractor: LettersInteractor,
    private val router: LettersRouter,
) : BaseListPresenter(scope) {

    init {
        registerViewHandler {
            if (it is LettersView) {
                showProgress()
                // Nulls are dropped before the items are set, so the list-or-empty choice depends
                // on the router's count after filtering. An error only logs, and neither the list
                // nor the empty state is shown.
                lettersInteractor.observeLetters().subscribe({ letters ->
                    getRouter().setItems((letters as List<*>).filterNotNull())
                    if (getRouter().getCount() > 0) showList() else showEmptyState()
                }) { e: Exception ->
                    logger2.error("Unexpected error in LettersPresenter: $e")
                }.addDisposable()
                true
            } else {
                false
            }
        }
        registerViewHandler {
            if (it is FilterView) {
                it.setQuery(lettersInteractor.title)
                true
            } else {
                false
            }
        }
    }

    override fun onItemClick(position: Int) {
        // The cast to Char holds because the items come from observeLetters, which emits
        // List<Char>.
        router.openLetter(getRouter().getItem(position) as Char)
    }
}
