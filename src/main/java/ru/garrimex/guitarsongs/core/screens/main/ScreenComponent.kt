package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.parameter.parametersOf
import ru.garrimex.guitarsongs.core.screens.authorlist.AuthorListPresenterFactory
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule
import ru.garrimex.guitarsongs.core.screens.salist.SaListScreen
import ru.garrimex.guitarsongs.core.screens.search.SearchScreenModule
import ru.garrimex.guitarsongs.core.screens.settings.SettingsPresenterProvider
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsScreenFactory

/**
 * The screen modules an activity, fragment or dialog uses, resolved in its activity's scope through
 * the activity's view model. A screen module made here joins the view model's presenters until
 * close().
 */
class ScreenComponent(private val viewModel: MainViewModel) {

    private val screens = mutableListOf<BaseScreen>()

    private inline fun <reified T : BaseScreen> screen(): T =
        viewModel.scope.get<T> { parametersOf(viewModel) }.also { screens.add(it) }

    /**
     * The activity's own module: the presenters every activity has, and the main screen's drawer
     * and prompts.
     */
    val mainScreen: MainModule get() = viewModel.interactor

    val settings: SettingsPresenterProvider get() = screen()

    val saListScreen: SaListScreen get() = screen()

    val authorListPresenterFactory: AuthorListPresenterFactory get() = screen()

    val searchPresenters: SearchScreenModule get() = screen()

    val songCommentsComponent: SongCommentsScreenFactory get() = screen()

    val lettersScreen: LettersModule get() = screen()

    fun close() {
        screens.forEach { it.close() }
        screens.clear()
    }
}
