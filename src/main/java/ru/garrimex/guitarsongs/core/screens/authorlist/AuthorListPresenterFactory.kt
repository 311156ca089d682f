/*
 * Builds the author-list presenter for a screen from the Koin scope and attaches its delegates.
 * createPresenter reads a TabType from the intent bundle. With a TabType it takes the Main, Fav,
 * My or Hidden branch of createRouterPresenter; without one it builds a list for a single letter.
 * Each path resolves the presenter first and then the delegates, because most delegate parameters
 * include that presenter's router. The small params helpers package those Koin arguments. Every
 * path ends by passing the finished presenter to setDelegate and returning it.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist

import android.os.Build
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.entities.LibrarySection
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorPathsImportInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorPathsInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.FavAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.HiddenAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.LetterBucketInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.MainAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.MyAuthorInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AddAuthorPresenter
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorListPresenter
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorListPresenter3
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorTypePresenter
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.EditAuthorPresenter
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongRemoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.FilePickerPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SharePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.SyncPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorLinkPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.DisableAdsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.HelpPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.HiddenAuthorsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.LanguageListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SearchPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SelectionDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SettingsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SongListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.ViewSettingsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.ViewSettingsPresenter2
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.salist.interactors.MySongListInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextBasePresenter
import ru.garrimex.guitarsongs.core.utils.Localizer

/**
 * appPreferences is read only by mySongsParams. localizer only supplies the menu labels given to
 * the ListPresenter delegates.
 */
class AuthorListPresenterFactory(
    scope: Scope,
    screenModule: MainViewModel,
    private val appPreferences: AppSettings,
    private val localizer: Localizer
): BaseScreen(scope, screenModule) {

    // Without a tab type in the bundle, the list shows the authors for the given letter
    fun createPresenter(bundle: IntentBundle): AuthorListPresenter {

        // On API 33 and above the typed getSerializable overload is used. Older versions use the
        // deprecated untyped call with a safe cast, so there a missing key or a value of another
        // type yields null.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getBundle().getSerializable(BundleKey.AuthorListType.toString(), TabType::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getBundle().getSerializable(BundleKey.AuthorListType.toString()) as? TabType
        }

        // A non-null type picks a tab branch; for example TabType.Fav returns the presenter wired
        // with the favourites delegates. Null falls through to the letter list.
        return if (type != null) {
            createRouterPresenter(type)
        } else {
            // Only the first character of the Letter string is used, so this path needs a
            // non-empty string there. For "AB" the list is built for 'A', and an empty string
            // would throw at this index.
            val symbol = bundle.getString(BundleKey.Letter)[0]
            createLetterPresenter(symbol)
        }
    }

    /**
     * Uses getOrNull, so when the scope cannot resolve a SongTextBasePresenter the list presenter
     * is left without one instead of failing. Only the Fav and My branches call this, each passing
     * MySongListInteractor.
     */
    private fun attachSongTextPresenter(presenter: BaseListPresenter, interactor: ScreenInteractor) {
        scope.getOrNull<SongTextBasePresenter>(parameters = { songTextParams(interactor) })?.let {
            presenter.addDelegate(it)
        }
    }

    /**
     * Passes the interactor and an explicit null as the two arguments.
     */
    private fun songTextParams(interactor: ScreenInteractor): ParametersHolder = parametersOf(interactor, null)

    private fun createLetterPresenter(letter: Char): AuthorListPresenter {
        // The letter interactor is resolved first because the Subset presenter takes it as a
        // parameter. It comes together with MainAuthorListNavigator, so selecting an author in a
        // letter list opens the Main songs tab.
        val letterInteractor: LetterBucketInteractor = scope.get { letterParams(letter) }
        val presenter: AuthorListPresenter = scope.get(qualifier = qualifier("Subset")) {
            subsetParams(letterInteractor, this@AuthorListPresenterFactory) }
        // The ListPresenter parameters read presenter.router, which is why delegates are resolved
        // only after the presenter exists.
        presenter.addDelegates(
            scope.get<SearchPresenter>(),
            scope.get<ListPresenter>{ subsetPresenterParams(this@AuthorListPresenterFactory, presenter) }
        )
        // As in every tab branch, the presenter is handed to setDelegate only after all its
        // delegates are attached.
        setDelegate(presenter)
        return presenter
    }

    private fun letterParams(letter: Char): ParametersHolder = parametersOf(letter)
    private fun subsetParams(
        letterInteractor: LetterBucketInteractor,
        factory: AuthorListPresenterFactory
    ): ParametersHolder = parametersOf(letterInteractor, factory.scope.get<MainAuthorListNavigator>())
    /**
     * Gives the songs menu label, the presenter's router, then a SongRemoveInteractor from the
     * scope; these are the same arguments as in songRemoveParams.
     */
    private fun subsetPresenterParams(
        factory: AuthorListPresenterFactory,
        presenter: AuthorListPresenter
    ): ParametersHolder = parametersOf(factory.localizer.menuSongs(),presenter.router, factory.scope.get<SongRemoveInteractor>())

    private fun createRouterPresenter(routerType: TabType): AuthorListPresenter {
        // Each branch resolves its presenter under the TabType qualifier, paired with its own
        // navigator. Main uses MainAuthorListNavigator, Fav uses FavAuthorListNavigator, My uses
        // MyAuthorListNavigator and Hidden uses NoOpAuthorListNavigator.
        return when(routerType) {
            TabType.Main -> {
                val mainInteractor: MainAuthorInteractor = scope.get()
                val presenter: AuthorListPresenter = scope.get(qualifier(TabType.Main)) { mainInteractorParams(mainInteractor, this@AuthorListPresenterFactory) }
                // Main passes false to SyncPresenter, where Fav and My pass true. Main's
                // AuthorTypePresenter gets LibrarySection.Main, and its SelectionDelegate receives
                // only the router.
                presenter.addDelegates(
                    scope.get<ViewSettingsPresenter>(),
                    scope.get<HiddenAuthorsPresenter>(),
                    scope.get<HelpPresenter>(),
                    scope.get<SearchPresenter>(),
                    scope.get<LanguageListPresenter>(),
                    scope.get<SyncPresenter>{ falseFlagParams() },
                    scope.get<ListPresenter>{ songRemoveParams(this@AuthorListPresenterFactory, presenter) },
                    scope.get<AuthorTypePresenter>{ mainSectionParams(presenter) },
                    scope.get<SelectionDelegate>{ selectionParamsMain(presenter) }
                )
                // In every tab branch DisableAdsPresenter is added on its own after the others, so
                // it is the last delegate attached before setDelegate.
                presenter.addDelegate(scope.get<DisableAdsPresenter>())

                setDelegate(presenter)
                return presenter
            }
            TabType.Fav -> {
                // One AuthorPathsInteractor is resolved here and passed to both the ListPresenter
                // and the FilePickerPresenter, so both delegates use the same object.
                val pathsInteractor: AuthorPathsInteractor = scope.get()
                val presenter: AuthorListPresenter = scope.get(qualifier(TabType.Fav)) { favInteractorParams(this@AuthorListPresenterFactory) }
                presenter.addDelegates(
                    scope.get<SettingsPresenter>(),
                    scope.get<SearchPresenter>(),
                    scope.get<SyncPresenter>{ trueFlagParams() },
                    scope.get<ListPresenter>{ pathsInteractorParams(this@AuthorListPresenterFactory, presenter, pathsInteractor) },
                    scope.get<AuthorLinkPresenter>{ linkParams(presenter) },
                    scope.get<FilePickerPresenter>{ pathsNavigatorParams(pathsInteractor, this@AuthorListPresenterFactory) },
                    scope.get<AuthorTypePresenter>{ favSectionParams(presenter) },
                    scope.get<SharePresenter>{ favouritesParams() },
                    scope.get<SelectionDelegate>{ selectionParams(presenter) }
                )

                // Comes after the delegate batch and before DisableAdsPresenter. If the scope
                // cannot supply a SongTextBasePresenter, the Fav tab simply runs without it.
                attachSongTextPresenter(presenter, scope.get<MySongListInteractor>())
                presenter.addDelegate(scope.get<DisableAdsPresenter>())

                setDelegate(presenter)
                return presenter
            }
            TabType.My -> {
                // As in Fav, one import interactor is resolved once and shared by the
                // ListPresenter and the FilePickerPresenter.
                val importInteractor: AuthorPathsImportInteractor = scope.get()
                val presenter: AuthorListPresenter = scope.get(qualifier(TabType.My)) { myInteractorParams(this@AuthorListPresenterFactory) }
                // My adds author add and edit delegates but no SelectionDelegate or
                // AuthorLinkPresenter. Its SharePresenter key depends on the mix-mode setting.
                presenter.addDelegates(
                    scope.get<ViewSettingsPresenter2>(),
                    scope.get<SearchPresenter>(),
                    scope.get<AddAuthorPresenter>(),
                    scope.get<EditAuthorPresenter>{ editParams(presenter) },
                    scope.get<SyncPresenter>{ trueFlagParamsMy() },
                    scope.get<ListPresenter>{ authorPathsImportParams(this@AuthorListPresenterFactory, presenter, importInteractor) },
                    scope.get<FilePickerPresenter>{ importParams(importInteractor, this@AuthorListPresenterFactory) },
                    scope.get<AuthorTypePresenter>{ mySectionParams(presenter) },
                    scope.get<SharePresenter>{ mySongsParams(this@AuthorListPresenterFactory) }
                )

                attachSongTextPresenter(presenter, scope.get<MySongListInteractor>())
                presenter.addDelegate(scope.get<DisableAdsPresenter>())

                setDelegate(presenter)
                return presenter
            }
            TabType.Hidden -> {
                // Hidden has no search, sync or file delegates, only the song-list and
                // AuthorListPresenter3 delegates, both given the router. Its navigator ignores
                // author selection.
                val presenter: AuthorListPresenter = scope.get(qualifier(TabType.Hidden)) { hiddenInteractorParams(this@AuthorListPresenterFactory) }
                presenter.addDelegates(
                    scope.get<SongListPresenter>{ songListParams(presenter) },
                    scope.get<AuthorListPresenter3>{ listParams(presenter) }
                )
                presenter.addDelegate(scope.get<DisableAdsPresenter>())

                setDelegate(presenter)
                return presenter
            }
        }
    }

    //params
    private fun mainInteractorParams(
        interactor: MainAuthorInteractor,
        factory: AuthorListPresenterFactory
    ): ParametersHolder = parametersOf(interactor, factory.scope.get<MainAuthorListNavigator>())
    /**
     * This Boolean is SyncPresenter's only argument, and only the Main tab passes false.
     */
    private fun falseFlagParams(): ParametersHolder = parametersOf(false)
    /**
     * Fav's AuthorTypePresenter gets the router followed by LibrarySection.Fav, mirroring
     * mainSectionParams and mySectionParams.
     */
    private fun favSectionParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router, LibrarySection.Fav)
    private fun favouritesParams(): ParametersHolder = parametersOf(SongListKey.Favourites)
    private fun selectionParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router)

    private fun myInteractorParams(factory: AuthorListPresenterFactory): ParametersHolder
        = parametersOf(factory.scope.get<MyAuthorInteractor>(), factory.scope.get<MyAuthorListNavigator>())
    /**
     * trueFlagParams and trueFlagParamsMy build the same single true argument, used by the Fav and
     * My tabs respectively.
     */
    private fun trueFlagParams(): ParametersHolder = parametersOf(true)
    private fun trueFlagParamsMy(): ParametersHolder = parametersOf(true)
    /**
     * My's ListPresenter gets the songs menu label, the router and the shared import interactor,
     * in that order.
     */
    private fun authorPathsImportParams(
        factory: AuthorListPresenterFactory,
        presenter: AuthorListPresenter,
        importInteractor: AuthorPathsImportInteractor
    ): ParametersHolder = parametersOf(factory.localizer.menuSongs(), presenter.router, importInteractor)
    /**
     * The same import interactor also goes to the FilePickerPresenter, together with
     * MyAuthorListNavigator.
     */
    private fun importParams(
        importInteractor: AuthorPathsImportInteractor,
        factory: AuthorListPresenterFactory
    ): ParametersHolder = parametersOf(importInteractor, factory.scope.get<MyAuthorListNavigator>())
    private fun mySectionParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router, LibrarySection.My)

    private fun selectionParamsMain(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router)

    private fun mainSectionParams(presenter: AuthorListPresenter): ParametersHolder
        = parametersOf(presenter.router, LibrarySection.Main)

    private fun editParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router)

    private fun listParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router)
    private fun songListParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router)
    /**
     * NoOpAuthorListNavigator is resolved only here, for the Hidden tab.
     */
    private fun hiddenInteractorParams(factory: AuthorListPresenterFactory): ParametersHolder
        = parametersOf(factory.scope.get<HiddenAuthorInteractor>(), factory.scope.get<NoOpAuthorListNavigator>())

    /**
     * Fav pairs FavAuthorInteractor with FavAuthorListNavigator, the same navigator type that
     * pathsNavigatorParams gives the FilePickerPresenter.
     */
    private fun favInteractorParams(factory: AuthorListPresenterFactory): ParametersHolder
        = parametersOf(factory.scope.get<FavAuthorInteractor>(), factory.scope.get<FavAuthorListNavigator>())

    /**
     * This is the only ListPresenter parameter set that uses the favourites menu label instead of
     * the songs label.
     */
    private fun pathsInteractorParams(
        factory: AuthorListPresenterFactory,
        presenter: AuthorListPresenter,
        pathsInteractor: AuthorPathsInteractor
    ): ParametersHolder = parametersOf(factory.localizer.menuFavs(), presenter.router, pathsInteractor)

    private fun linkParams(presenter: AuthorListPresenter): ParametersHolder = parametersOf(presenter.router)
    private fun pathsNavigatorParams(
        pathsInteractor: AuthorPathsInteractor,
        factory: AuthorListPresenterFactory
    ): ParametersHolder = parametersOf(pathsInteractor, factory.scope.get<FavAuthorListNavigator>())
    /**
     * isMyMixModeEnabled is read once, when Koin resolves My's SharePresenter inside
     * createRouterPresenter, and is then wrapped in SongListKey.MySongs.
     */
    private fun mySongsParams(factory: AuthorListPresenterFactory): ParametersHolder
        = parametersOf(SongListKey.MySongs(factory.appPreferences.isMyMixModeEnabled))

    /**
     * Used only by the Main tab.
     */
    private fun songRemoveParams(
        factory: AuthorListPresenterFactory,
        presenter: AuthorListPresenter
    ): ParametersHolder = parametersOf(factory.localizer.menuSongs(), presenter.router, factory.scope.get<SongRemoveInteractor>())
}
