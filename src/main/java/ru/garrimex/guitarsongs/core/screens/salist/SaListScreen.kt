/*
 * Builds the presenters behind the song-list screens and the author-list screen. Each one is wired
 * to interactors resolved through Koin and to a set of delegates chosen by tab. createFromBundle
 * reads the tab type from the intent bundle, plus an optional name or letter, and hands off to a
 * letter, user, default or name-filtered builder. Each builder gets a SaListPresenter2 from the
 * scope with its interactor as a parameter. It then adds delegates, most of which take that
 * presenter's router, and passes the result to setDelegate before returning it. The small *Args
 * helpers only pack values with parametersOf, so each scope definition receives them in a fixed
 * positional order.
 */
package ru.garrimex.guitarsongs.core.screens.salist

import android.os.Build
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.authorlist.FavAuthorListNavigator
import ru.garrimex.guitarsongs.core.screens.authorlist.MyAuthorListNavigator
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorPathsImportInteractor
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorPathsInteractor
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.interactors.FavoriteSongMoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongCopyInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongMoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.FilePickerPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorLinkPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.GoToAuthorDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.DisableAdsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.LanguageListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SelectionDelegate2
import ru.garrimex.guitarsongs.core.screens.delegates.SongItemDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SearchPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SharePresenter
import ru.garrimex.guitarsongs.core.screens.delegates.HelpPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.SyncPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SettingsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.ViewSettingsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.ViewSettingsPresenter2
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.salist.interactors.LetterSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.AuthorTypeSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.AllSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.UserSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.FavoriteSongListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.AuthorSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongsCatalogInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SaListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SelectedSongsInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.MainSongListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.interactors.MySongListInteractor
import ru.garrimex.guitarsongs.core.screens.salist.presenters.AddSongPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SongListSelectionPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.EditSongPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.AuthorFilterPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListPresenter2
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListDiffPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextBasePresenter
import ru.garrimex.guitarsongs.core.utils.Localizer

/**
 * Keeps the localizer for menu labels and the app settings whose mix-mode flags pick song sources
 * and the share key. Because the scope constructor parameter is not a property here, every scope
 * lookup goes through the scope inherited from BaseScreen.
 */
class SaListScreen(
    scope: Scope,
    screenModule: MainViewModel,
    private val localizer: Localizer,
    private val appPreferences: AppSettings
) : BaseScreen(scope, screenModule) {

    /**
     * Passes one positional parameter, the author name. Both AuthorSongsInteractor and
     * UserSongsInteractor are requested with it.
     */
    private fun nameArgs(name: String) = parametersOf(name)

    /**
     * Builds a name-filtered list for the Fav, Main or My tab, and any other SongsTab throws
     * IllegalArgumentException. Each branch resolves an interactor, wraps it in SaListPresenter2,
     * adds the branch delegates and then tries to attach a song-text delegate.
     */
    private fun createListPresenter(type: SongsTab, name: String): SaListPresenter2 {
        // Declared without a value, so Kotlin's definite-assignment check makes every branch of
        // the when that does not throw set it.
        val presenter: SaListPresenter2
        when (type) {
            SongsTab.Fav -> {
                // Favourites filtered by name use AuthorSongsInteractor and the favourites list
                // delegate. That delegate carries the favourites menu label and
                // FavoriteSongMoveInteractor.
                val interactor = scope.get<AuthorSongsInteractor> { nameArgs(name) }
                // Inside apply, `this` is the new presenter. The parameter lambdas below have no
                // receiver of their own, so defaultPresenterArgs(this) and similar calls pass this
                // presenter's router.
                presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
                    addDelegates(
                        scope.get<SearchPresenter>(),
                        scope.get<ListPresenter> { favDelegateArgs(this) },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) },
                        scope.get<AuthorLinkPresenter> { defaultPresenterArgs(this) }
                    )
                }

                // The song-text delegate is attached after the apply block, so it comes after the
                // branch delegates.
                attachSongTextPresenter(interactor, presenter)
            }

            SongsTab.Main -> {
                // Mix mode widens the Main source: isMixModeEnabled true gives
                // SongOwnership.MySystem, false gives System. The flag is read once here, so
                // changing it later does not affect the interactor already built.
                val source =
                    if (appPreferences.isMixModeEnabled) SongOwnership.MySystem else SongOwnership.System
                val interactor = scope.get<AuthorTypeSongsInteractor> {
                    songsSourceArgs(
                        name,
                        source
                    )
                }
                presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
                    addDelegates(
                        scope.get<SearchPresenter>(),
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<ListPresenter> { listPresenterArgs(this) },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) }
                    )
                }
                attachSongTextPresenter(interactor, presenter)
            }

            SongsTab.My -> {
                // Same pattern for the My tab, keyed by isMyMixModeEnabled: true selects MyOwn and
                // false selects My.
                val source =
                    if (appPreferences.isMyMixModeEnabled) SongOwnership.MyOwn else SongOwnership.My
                val interactor = scope.get<AuthorTypeSongsInteractor> {
                    songsSourceArgs(
                        name,
                        source
                    )
                }
                presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
                    addDelegates(
                        scope.get<SearchPresenter>(),
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<ListPresenter> { listPresenterArgs(this) },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) }
                    )
                }
                attachSongTextPresenter(interactor, presenter)
            }

            else -> throw IllegalArgumentException("Bad argument $type")
        }

        // Appended after the branch-specific delegates in all three cases.
        // SongListSelectionPresenter gets the router plus an explicit null as its second
        // parameter.
        presenter.addDelegates(
            scope.get<SongListSelectionPresenter> { nullArgs(presenter) },
            scope.get<EditSongPresenter> { defaultPresenterArgs(presenter) },
            scope.get<SelectionDelegate2> { defaultPresenterArgs(presenter) }
        )
        // Registers the finished presenter with BaseScreen once all its delegates are in place,
        // then returns it.
        setDelegate(presenter)
        return presenter
    }

    /**
     * Picks the unfiltered list by the SongsTab ordinal, not by the enum constant, so reordering
     * the enum changes which branch a tab gets. Ordinals 0 to 4 and 6 are handled. Ordinal 5 and
     * anything above 6 throw IllegalArgumentException.
     */
    @Suppress("RemoveExplicitTypeArguments")
    private fun createDefaultPresenter(type: SongsTab): SaListPresenter2 {

        val presenter: SaListPresenter2
        when (type.ordinal) {
            0 -> {
                // This parameter lambda is outside apply, so `this` is the SaListScreen, and
                // songsInteractorArgs resolves MainSongListInteractor through it. Ordinal 0 alone
                // adds the language, help and settings delegates.
                presenter = scope.get<SaListPresenter2> { songsInteractorArgs(this) }.apply {
                    addDelegates(
                        scope.get<LanguageListPresenter>(),
                        scope.get<HelpPresenter>(),
                        scope.get<SearchPresenter>(),
                        scope.get<SettingsPresenter>(),
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<SyncPresenter> { falseArgs() },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) },
                        scope.get<ListPresenter> { listPresenterArgs(this) }
                    )
                }
            }

            1 -> {
                // Ordinal 1 uses FavoriteSongListInteractor with the favourites move delegate. Its
                // file picker gets the author-paths interactor and the favourites author
                // navigator, and its SharePresenter is keyed to SongListKey.Favourites.
                val interactor = scope.get<FavoriteSongListInteractor>()
                presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
                    addDelegates(
                        scope.get<SearchPresenter>(),
                        scope.get<SongItemDelegate> { defaultPresenterArgs(this) },
                        scope.get<SyncPresenter> { trueArgs() },
                        scope.get<ListPresenter> { favDelegateArgs(this) },
                        scope.get<AuthorLinkPresenter> { defaultPresenterArgs(this) },
                        scope.get<FilePickerPresenter> { authorListArgs(this@SaListScreen) },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) },
                        scope.get<SharePresenter> { emptyTypeArgs() }
                    )
                }
                attachSongTextPresenter(interactor, presenter)
            }

            2 -> {
                // Ordinal 2 uses MySongListInteractor. Its file picker gets the import interactor
                // and the my-authors navigator, and its share key embeds the isMyMixModeEnabled
                // value read at build time.
                val interactor = scope.get<MySongListInteractor>()
                presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
                    addDelegates(
                        scope.get<SearchPresenter>(),
                        scope.get<ViewSettingsPresenter2>(),
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<SyncPresenter> { trueArgs() },
                        scope.get<FilePickerPresenter> { authorFilterArgs(this@SaListScreen) },
                        scope.get<ListPresenter> { listPresenterArgs(this) },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) },
                        scope.get<SharePresenter> { mySongsPresenterArgs(this@SaListScreen) }
                    )
                }
                attachSongTextPresenter(interactor, presenter)
            }

            3 -> {
                // Ordinals 3 and 6 differ only in the interactor, SelectedSongsInteractor versus
                // AllSongsInteractor. Neither gets a SearchPresenter or a song-text delegate.
                presenter = scope.get<SaListPresenter2> { selectedSongsArgs(this) }.apply {
                    addDelegates(
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<ListPresenter> { listPresenterArgs(this) },
                        scope.get<AuthorLinkPresenter> { defaultPresenterArgs(this) },
                        scope.get<SyncPresenter> { falseArgs() },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) }
                    )
                }
            }

            4 -> {
                // Ordinal 4 wraps SongsCatalogInteractor, and its list delegate gets
                // SongCopyInteractor where the other lists get SongMoveInteractor.
                presenter = scope.get<SaListPresenter2> { saListInteractorArgs(this) }.apply {
                    addDelegates(
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<ListPresenter> { copyDelegateArgs(this) },
                        scope.get<AuthorLinkPresenter> { defaultPresenterArgs(this) },
                        scope.get<SyncPresenter> { falseArgs() },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) }
                    )
                }
            }

            6 -> {
                presenter = scope.get<SaListPresenter2> { allSongsArgs(this) }.apply {
                    addDelegates(
                        scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                        scope.get<ListPresenter> { listPresenterArgs(this) },
                        scope.get<AuthorLinkPresenter> { defaultPresenterArgs(this) },
                        scope.get<SyncPresenter> { falseArgs() },
                        scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) }
                    )
                }
            }

            else -> throw IllegalArgumentException("Bad type $type")
        }
        // Default lists also get DisableAdsPresenter, placed ahead of the shared selection and
        // edit delegates. Lists built by createListPresenter do not get it.
        presenter.addDelegates(
            scope.get<DisableAdsPresenter>(),
            scope.get<SongListSelectionPresenter> { nullArgs(presenter) },
            scope.get<EditSongPresenter> { defaultPresenterArgs(presenter) },
            scope.get<SelectionDelegate2> { defaultPresenterArgs(presenter) }
        )
        setDelegate(presenter)
        return presenter
    }

    /**
     * Name comes first and ownership second.
     */
    private fun songsSourceArgs(name: String, source: SongOwnership) = parametersOf(name, source)

    private fun emptyTypeArgs() = parametersOf(SongListKey.Favourites)

    /**
     * Resolves MainSongListInteractor through the KoinComponent get on the screen rather than
     * through scope, and passes that instance as the presenter's only parameter.
     */
    private fun songsInteractorArgs(screen: SaListScreen) =
        parametersOf(screen.get<MainSongListInteractor>())

    private fun interactorArgs(interactor: Any) = parametersOf(interactor)

    private fun letterArgs(letter: Char) = parametersOf(letter)

    /**
     * Interactor first, navigator second. authorFilterArgs below keeps this shape but uses the
     * import interactor and the my-authors navigator.
     */
    private fun authorListArgs(screen: SaListScreen) =
        parametersOf(screen.get<AuthorPathsInteractor>(), screen.get<FavAuthorListNavigator>())

    private fun authorPresenterArgs(screen: SaListScreen) =
        parametersOf(screen.get<MyAuthorListNavigator>())

    private fun authorFilterArgs(screen: SaListScreen) =
        parametersOf(
            screen.get<AuthorPathsImportInteractor>(),
            screen.get<MyAuthorListNavigator>()
        )

    private fun selectedSongsArgs(screen: SaListScreen) =
        parametersOf(screen.get<SelectedSongsInteractor>())

    private fun saListInteractorArgs(screen: SaListScreen) =
        parametersOf(screen.get<SongsCatalogInteractor>())

    private fun allSongsArgs(screen: SaListScreen) =
        parametersOf(screen.get<AllSongsInteractor>())

    /**
     * Reads isMyMixModeEnabled at call time, so the key reflects the setting as it was when the
     * presenter was built.
     */
    private fun mySongsPresenterArgs(screen: SaListScreen) =
        parametersOf(SongListKey.MySongs(screen.appPreferences.isMyMixModeEnabled))

    /**
     * Most delegates need only the owning presenter's router.
     */
    private fun defaultPresenterArgs(presenter: SaListPresenter2) = parametersOf(presenter.router)

    /**
     * Router first, then a literal null as the second positional parameter.
     */
    private fun nullArgs(presenter: SaListPresenter2) = parametersOf(presenter.router, null)

    /**
     * Interactor first, router second, for SongTextBasePresenter.
     */
    private fun songTextArgs(interactor: ScreenInteractor, presenter: SaListPresenter2) =
        parametersOf(interactor, presenter.router)

    /**
     * Passes three parameters in order: a localized menu label, the router and a move-or-copy
     * interactor. The three variants differ only in the label and the interactor.
     */
    private fun listPresenterArgs(presenter: SaListPresenter2) =
        parametersOf(localizer.menuSongs(), presenter.router, scope.get<SongMoveInteractor>())

    private fun favDelegateArgs(presenter: SaListPresenter2) =
        parametersOf(localizer.menuFavs(), presenter.router, scope.get<FavoriteSongMoveInteractor>())

    private fun copyDelegateArgs(presenter: SaListPresenter2) =
        parametersOf(localizer.menuSongs(), presenter.router, scope.get<SongCopyInteractor>())

    /**
     * Boolean for SyncPresenter. Default-list ordinals 1 and 2 pass true, and ordinals 0, 3, 4 and
     * 6 pass false.
     */
    private fun falseArgs() = parametersOf(false)

    private fun trueArgs() = parametersOf(true)

    /**
     * Builds the author-list presenter for tab ordinals 0, 1 and 2, and any other ordinal throws.
     * Every branch adds SearchPresenter, and in branches 1 and 2 it comes after
     * GoToAuthorDelegate. Ordinal 2 also adds AddSongPresenter and an AuthorFilterPresenter given
     * the my-authors navigator.
     */
    fun createTypePresenter(type: SongsTab): AuthorPresenter {
        val presenter = scope.get<AuthorPresenter>()

        when (type.ordinal) {
            0 -> {
                presenter.addDelegate(scope.get<SearchPresenter>())
            }

            1 -> {
                presenter.addDelegate(scope.get<GoToAuthorDelegate>())
                presenter.addDelegate(scope.get<SearchPresenter>())
            }

            2 -> {
                presenter.addDelegates(
                    scope.get<GoToAuthorDelegate>(),
                    scope.get<AddSongPresenter>(),
                    scope.get<AuthorFilterPresenter> { authorPresenterArgs(this) }
                )
                presenter.addDelegate(scope.get<SearchPresenter>())
            }

            else -> throw IllegalArgumentException("Unknown type $type")
        }
        setDelegate(presenter)
        return presenter
    }


    /**
     * Koin getOrNull returns null instead of throwing when the scope cannot supply
     * SongTextBasePresenter. In that case the list simply gets no song-text delegate.
     */
    private fun attachSongTextPresenter(
        interactor: ScreenInteractor,
        presenter: SaListPresenter2
    ) {
        scope.getOrNull<SongTextBasePresenter> { songTextArgs(interactor, presenter) }?.let {
            presenter.addDelegate(it)
        }
    }

    /**
     * Entry point from an intent bundle. API 33 and above use the typed getSerializable overload.
     * Older versions use the deprecated untyped call with a safe cast, so a value of another type
     * becomes null.
     */
    fun createFromBundle(bundle: IntentBundle): SaListPresenter2 {
        val type: SongsTab? = when {
            Build.VERSION.SDK_INT >= 33 -> bundle.getBundle().getSerializable(
                BundleKey.SaListType.toString(),
                SongsTab::class.java
            )

            else -> {
                @Suppress("DEPRECATION")
                bundle.getBundle().getSerializable(BundleKey.SaListType.toString()) as? SongsTab
            }
        }
        // If SaListType is missing or has another type, type is null and the !! throws
        // NullPointerException.
        when (type!!) {
            SongsTab.LettersSongs -> {
                // Only the first character of the stored letter is used, so "Ab" gives 'A'. An
                // empty string makes letter[0] throw StringIndexOutOfBoundsException.
                val letter = bundle.getString(BundleKey.Letter)
                return createLetterPresenter(letter[0])
            }

            SongsTab.UsersSongs -> {
                return createUserPresenter(bundle.getString(BundleKey.Name))
            }

            else -> {
                // For every other tab the name is optional. With no name the tab goes to the
                // ordinal-based default list. With a name it goes to the name-filtered list, which
                // accepts only Fav, Main and My.
                val name = bundle.getStringOrDefault(BundleKey.Name, null)
                return if (name == null) {
                    createDefaultPresenter(type)
                } else {
                    createListPresenter(type, name)
                }
            }
        }
    }

    /**
     * Letter lists get HelpPresenter and SearchPresenter but no AuthorLinkPresenter and no
     * song-text delegate. Their selection and edit delegates are added in the same call as the
     * rest.
     */
    private fun createLetterPresenter(letter: Char): SaListPresenter2 {
        val interactor = scope.get<LetterSongsInteractor> { letterArgs(letter) }
        val presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
            addDelegates(
                scope.get<SearchPresenter>(),
                scope.get<HelpPresenter>(),
                scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                scope.get<SongListSelectionPresenter> { nullArgs(this) },
                scope.get<ListPresenter> { listPresenterArgs(this) },
                scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) },
                scope.get<EditSongPresenter> { defaultPresenterArgs(this) },
                scope.get<SelectionDelegate2> { defaultPresenterArgs(this) }
            )
        }
        setDelegate(presenter)
        return presenter
    }

    /**
     * User song lists get AuthorLinkPresenter but no SearchPresenter. The author string is the
     * only parameter passed to UserSongsInteractor.
     */
    private fun createUserPresenter(author: String): SaListPresenter2 {

        val interactor = scope.get<UserSongsInteractor> { nameArgs(author) }
        val presenter = scope.get<SaListPresenter2> { interactorArgs(interactor) }.apply {
            addDelegates(
                scope.get<ViewSettingsPresenter> { defaultPresenterArgs(this) },
                scope.get<SongListSelectionPresenter> { nullArgs(this) },
                scope.get<ListPresenter> { listPresenterArgs(this) },
                scope.get<SaListDiffPresenter> { defaultPresenterArgs(this) },
                scope.get<AuthorLinkPresenter> { defaultPresenterArgs(this) },
                scope.get<EditSongPresenter> { defaultPresenterArgs(this) },
                scope.get<SelectionDelegate2> { defaultPresenterArgs(this) }
            )
        }
        setDelegate(presenter)
        return presenter
    }
}
