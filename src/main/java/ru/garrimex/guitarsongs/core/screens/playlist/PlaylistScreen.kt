/*
 * Builds one folder's playlist presenter by resolving its collaborators from the Koin scope with
 * positional parameters. The folder loader feeds PlaylistPresenter2, and SortedDataSource wraps
 * that presenter's router list. The wrapper is shared with the diff, section, selection and
 * song-text delegates. The folder interactor serves the list actions, the file picker and
 * PlaylistPresenter3. The song-text delegate is added only when the scope can supply it, and the
 * finished presenter becomes the screen's delegate before it is returned.
 */
package ru.garrimex.guitarsongs.core.screens.playlist

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.presenters.FilePickerPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorLinkPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.DataSourceItemDelegate
import ru.garrimex.guitarsongs.core.screens.delegates.SearchPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SharePresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderInteractor
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderLoader
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.PlaylistPresenter2
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.PlaylistPresenter3
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.SortedDataSource
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListDiffPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SongListSelectionPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTitlesInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextBasePresenter
import ru.garrimex.guitarsongs.core.utils.Localizer

class PlaylistScreen(
    scope: Scope,
    screenModule: MainViewModel,
    private val localizer: Localizer
) : BaseScreen(scope, screenModule) {

    /**
     * Resolution order matters: the presenter takes the loader, SortedDataSource wraps
     * presenter.getRouter(), and later delegates take that wrapper, so each value must exist before
     * the next lookup.
     */
    fun createPresenter(folder: GsFolder): PlaylistPresenter2 {
        // Loader and interactor are built from the same folder but are separate objects: the
        // loader streams items, the interactor edits them.
        val loader = scope.get<FolderLoader> { loaderFolderParams(folder) }
        val interactor = scope.get<FolderInteractor> { folderInteractorParams(folder) }
        val presenter = scope.get<PlaylistPresenter2> { loaderParams(loader) }
        val dataSource = scope.get<SortedDataSource> { presenterParams(presenter) }
        presenter.addDelegates(
            scope.get<SearchPresenter>(),
            scope.get<DataSourceItemDelegate> { selectionParams(presenter) },
            scope.get<ListPresenter> { actionsParams(this, presenter, interactor) },
            scope.get<SaListDiffPresenter> { sortedSourceParams(dataSource) },
            scope.get<SharePresenter> { folderParams(folder) },
            scope.get<AuthorLinkPresenter> { sectionParams(dataSource) },
            scope.get<SongListSelectionPresenter> { salistParams(dataSource, folder) },
            scope.get<FilePickerPresenter> { scopeParams(interactor) },
            scope.get<PlaylistPresenter3> { editorParams(presenter, interactor) }
        )
        // Song titles come from the same loader the presenter subscribes to, so both read one
        // folder stream.
        val songTitles = scope.get<SongTitlesInteractor> { titleParams(loader) }
        // getOrNull yields null when the scope cannot provide this presenter, and then no
        // song-text delegate is attached.
        scope.getOrNull<SongTextBasePresenter> { songTextParams(songTitles, dataSource) }?.let {
            presenter.addDelegate(it)
        }
        // Registration happens only after every delegate is attached, so the screen never receives
        // a presenter that is missing delegates.
        setDelegate(presenter)
        return presenter
    }

    private fun titleParams(loader: FolderLoader): ParametersHolder = parametersOf(loader)

    private fun editorParams(presenter: PlaylistPresenter2, interactor: FolderInteractor): ParametersHolder {
        return parametersOf(presenter.getRouter(), interactor)
    }

    private fun scopeParams(interactor: FolderInteractor): ParametersHolder {
        val router = this.scope.get<PlaylistRouter>()
        return parametersOf(interactor, router)
    }

    private fun folderInteractorParams(folder: GsFolder): ParametersHolder = parametersOf(folder)

    private fun loaderFolderParams(folder: GsFolder): ParametersHolder = parametersOf(folder)

    private fun salistParams(dataSource: SortedDataSource, folder: GsFolder): ParametersHolder {
        return parametersOf(dataSource, folder)
    }

    private fun sectionParams(dataSource: SortedDataSource): ParametersHolder = parametersOf(dataSource)

    /**
     * The share key lists only this folder's id; a folder with id 7 yields
     * SongListKey.Playlist(listOf(7)).
     */
    private fun folderParams(folder: GsFolder): ParametersHolder = parametersOf(SongListKey.Playlist(listOf(folder.id)))

    private fun sortedSourceParams(dataSource: SortedDataSource): ParametersHolder {
        return parametersOf(dataSource)
    }

    private fun actionsParams(
        playlistPresenter: PlaylistScreen,
        presenter: PlaylistPresenter2,
        interactor: FolderInteractor
    ): ParametersHolder {
        // The parameter named playlistPresenter is the screen itself, passed as this, which gives
        // access to the private localizer.
        return parametersOf(playlistPresenter.localizer.menuSongs(), presenter.getRouter(), interactor)
    }

    private fun selectionParams(presenter: PlaylistPresenter2): ParametersHolder {
        // Unlike most delegates, the item delegate gets the unwrapped router list, so its items
        // stay Playlist objects rather than SongAuthor.
        return parametersOf(presenter.getRouter())
    }

    /**
     * The wrapper must get presenter.getRouter() so sorting and getItem see the same items the
     * presenter shows.
     */
    private fun presenterParams(presenter: PlaylistPresenter2): ParametersHolder {
        return parametersOf(presenter.getRouter())
    }

    private fun loaderParams(loader: FolderLoader): ParametersHolder = parametersOf(loader)

    private fun songTextParams(songTitles: SongTitlesInteractor, dataSource: SortedDataSource): ParametersHolder {
        return parametersOf(songTitles, dataSource)
    }
}
