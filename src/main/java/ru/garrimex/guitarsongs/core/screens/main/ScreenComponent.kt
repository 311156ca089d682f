package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.parameter.parametersOf
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListModule
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditScreenPresenter
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropFactory

/**
 * The screen modules an activity, fragment or dialog uses, resolved in its activity's scope through
 * the activity's view model.
 */
class ScreenComponent(private val viewModel: MainViewModel) {

    /**
     * The activity's own module: the presenters every activity has, and the main screen's drawer
     * and prompts.
     */
    val mainScreen: MainModule get() = viewModel.interactor

    /**
     * The chord screens' module: accord families, accords, chord diagrams and the instrument.
     */
    val accordListModule: AccordListModule get() = viewModel.scope.get { parametersOf(viewModel) }

    /**
     * The song editor: its form and text presenters share one edit state.
     */
    val songEditComponent: SongEditScreenPresenter get() = viewModel.scope.get { parametersOf(viewModel) }

    /**
     * The song properties screen's module.
     */
    val songPropFactory: SongPropFactory get() = viewModel.scope.get { parametersOf(viewModel) }
}
