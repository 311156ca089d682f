/*
 * Builds the song-properties screen: the SongAuthor parameterizes an interactor from the Koin
 * scope, that interactor parameterizes the presenter, and the presenter becomes the screen's
 * delegate before it is returned.
 */
package ru.garrimex.guitarsongs.core.screens.songprop

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

class SongPropFactory(scope: Scope, screenModule:MainViewModel): BaseScreen(scope, screenModule) {
    fun createPresenter(sa:SongAuthor): SongPropPresenter {
        val interactor: SongPropInteractor = scope.get { parametersOf(sa) }
        val presenter: SongPropPresenter = scope.get { parametersOf(interactor) }
        setDelegate(presenter)
        return presenter
    }
}
