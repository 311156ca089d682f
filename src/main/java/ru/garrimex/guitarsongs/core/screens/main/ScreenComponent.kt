package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.parameter.parametersOf
import ru.garrimex.guitarsongs.core.screens.userlist.UserListFactory
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.screens.songtext.GuidListPresenterFactory
import ru.garrimex.guitarsongs.core.screens.songtext.SongTextPresenterFactory
import ru.garrimex.guitarsongs.core.screens.authorlist.AuthorListPresenterFactory
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerScreen2
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListScreen
import ru.garrimex.guitarsongs.core.screens.langlist.LangListModule
import ru.garrimex.guitarsongs.core.screens.playlist.PlaylistScreen
import ru.garrimex.guitarsongs.core.screens.settings.SettingsPresenterProvider
import org.koin.core.component.KoinScopeComponent
import ru.garrimex.guitarsongs.core.screens.general.GeneralScreenComponent
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordListModule
import ru.garrimex.guitarsongs.core.screens.songedit.SongEditScreenPresenter
import ru.garrimex.guitarsongs.core.screens.songprop.SongPropFactory
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule
import ru.garrimex.guitarsongs.core.screens.salist.SaListScreen
import ru.garrimex.guitarsongs.core.screens.search.SearchScreenModule
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsScreenFactory

/**
 * The screen modules an activity, fragment or dialog uses, resolved in its activity's scope through
 * the activity's view model. A screen module made here joins the view model's presenters until
 * close().
 */
class ScreenComponent(private val viewModel: MainViewModel) {

    private val screens = mutableListOf<BaseScreen>()

    private inline fun <reified T : BaseScreen> screen(vararg args: Any?): T =
        viewModel.scope.get<T> { parametersOf(viewModel, *args) }.also { screens.add(it) }

    /**
     * The activity's own module: the presenters every activity has, and the main screen's drawer
     * and prompts.
     */
    val mainScreen: MainModule get() = viewModel.interactor

    val settings: SettingsPresenterProvider get() = screen()

    /**
     * The activity's Koin scope, for the view models a dialog or screen resolves itself.
     */
    val scopeComponent: KoinScopeComponent get() = viewModel

    /**
     * The information and settings screens' module, resolved in the activity's scope.
     */
    val generalComponent: GeneralScreenComponent get() = screen()
    val langListScreen: LangListModule get() = screen()

    val folderListScreen: FolderListScreen get() = screen()

    val playlistScreen: PlaylistScreen get() = screen()

    val fileManagerScreen: FileManagerScreen2 get() = screen()
    val saListScreen: SaListScreen get() = screen()

    val authorListPresenterFactory: AuthorListPresenterFactory get() = screen()

    val searchPresenters: SearchScreenModule get() = screen()

    val songCommentsComponent: SongCommentsScreenFactory get() = screen()

    val lettersScreen: LettersModule get() = screen()

    /**
     * The chord screens' module: accord families, accords, chord diagrams and the instrument.
     */
    val accordListModule: AccordListModule get() = screen()

    /**
     * The song editor: its form and text presenters share one edit state.
     */
    val songEditComponent: SongEditScreenPresenter get() = viewModel.scope.get { parametersOf(viewModel) }

    /**
     * The song properties screen's module.
     */
    val songPropFactory: SongPropFactory get() = screen()

    val userListScreen: UserListFactory get() = screen()

    /**
     * The song-text screen of the song the arguments name.
     */
    fun songTextScreen(args: IntentBundle): SongTextPresenterFactory = screen(args)

    /**
     * The song pager over the songs the arguments list.
     */
    fun createGuidListPresenterFactory(args: IntentBundle): GuidListPresenterFactory = screen(args)

    fun close() {
        screens.forEach { it.close() }
        screens.clear()
    }
}
