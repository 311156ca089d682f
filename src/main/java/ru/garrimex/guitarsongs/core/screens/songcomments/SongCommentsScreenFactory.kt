/*
 * Builds the comments screen's presenter graph for one song from the Koin scope and installs it as
 * the screen's delegate. The song goes to both interactors. The comments interactor goes to the
 * list presenter, and the song data interactor goes to the song comments presenter, which becomes
 * a delegate of the list presenter.
 */
package ru.garrimex.guitarsongs.core.screens.songcomments

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongDataInteractor

class SongCommentsScreenFactory(
    scope: Scope,
    screenModule: MainViewModel
) : BaseScreen(scope, screenModule) {

    private fun songTextParams(songAuthor: SongAuthor) = parametersOf(songAuthor)
    private fun commentsInteractorParams(songAuthor: SongAuthor) = parametersOf(songAuthor)
    private fun commentsParams(interactor: SongCommentsInteractor) = parametersOf(interactor)
    private fun presenterParams(songData: SongDataInteractor) = parametersOf(songData)

    fun createPresenter(songAuthor: SongAuthor): CommentsListPresenter {
        // This is resolved first because the song comments presenter below needs it as its
        // parameter.
        val songData = scope.get<SongDataInteractor>(
            clazz = SongDataInteractor::class
        ) { songTextParams(songAuthor) }

        val interactor = scope.get<SongCommentsInteractor>(
            clazz = SongCommentsInteractor::class
        ) { commentsInteractorParams(songAuthor) }

        val utilsPresenter = scope.get<CommentsListPresenter>(
            clazz = CommentsListPresenter::class
        ) { commentsParams(interactor) }

        utilsPresenter.addDelegates(
            scope.get<SongCommentsPresenter>(
                clazz = SongCommentsPresenter::class
            ) { presenterParams(songData) }
        )
        // The screen delegates to the list presenter, which in turn delegates to the presenter
        // added above.
        setDelegate(utilsPresenter)
        return utilsPresenter
    }

}
