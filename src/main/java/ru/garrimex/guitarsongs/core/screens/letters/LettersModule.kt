/*
 * Creates the letter grid's presenter from the scope. It resolves the interactor for the list
 * type, then resolves the presenter with that interactor and registers it as this screen's
 * delegate.
 */
package ru.garrimex.guitarsongs.core.screens.letters

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.letters.interactors.LettersInteractor
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

/**
 * Builds the first-letter grid of the song or author list.
 */
class LettersModule(scope: Scope, screenModule: MainViewModel) : BaseScreen(scope, screenModule) {

    enum class ListType { Songs, Authors }

    fun createPresenter(type: ListType): LettersPresenter {
        // The interactor must exist first because the presenter takes it as its parameter.
        val interactor = scope.get<LettersInteractor> { parametersOf(type) }
        val presenter = scope.get<LettersPresenter> { parametersOf(interactor) }
        setDelegate(presenter)
        return presenter
    }
}
