/*
 * Builds the presenters for the folder list screens from the Koin scope. createPresenter picks a
 * data source and router by PresenterType, creates a FolderListPresenter, attaches that kind's
 * delegates plus DisableAdsPresenter, and then passes it to BaseScreen through setDelegate.
 * createFolderPresenter does the same for one directory path: it builds a FolderListPresenter2 fed
 * by a DirectoryListInteractor and adds no delegates.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.presenters.FilePickerPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.DisableAdsPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.SyncPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.DirectoryListInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderListInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.NonVirtualFoldersInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.VirtualFoldersInteractor
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.AddFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.AddVirtualFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.DuplicateFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.EditFolderPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListPresenter2
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderSharePresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.utils.Localizer

class FolderListScreen(
    scope: Scope,
    screenModule: MainViewModel,
    private val localizer: Localizer
) : BaseScreen(scope, screenModule) {

    /**
     * Playlist pairs NonVirtualFoldersInteractor with PlaylistRouter and the full delegate set;
     * Virtual pairs VirtualFoldersInteractor with VirtualRouter and only the add and list
     * delegates.
     */
    enum class PresenterType {
        Playlist,
        Virtual
    }

    fun createPresenter(type: PresenterType): FolderListPresenter {
        // One FolderListInteractor is resolved per call, before the branch, and the same instance
        // is passed to ListPresenter and, for playlists, to FilePickerPresenter.
        val loadUseCase = scope.get<FolderListInteractor>()
        val result = when (type) {
            PresenterType.Playlist -> {
                val router = scope.get<PlaylistRouter>()
                // router is held in a local because FilePickerPresenter below is given it directly
                // rather than presenter.getRouter(); SyncPresenter is given the fixed value true.
                val presenter = scope.get<FolderListPresenter> { parametersOf(scope.get<NonVirtualFoldersInteractor>(), router) }
                // Delegates are resolved after the presenter exists because most take
                // presenter.getRouter() as a parameter.
                presenter.addDelegates(
                    scope.get<AddFolderPresenter>(),
                    scope.get<EditFolderPresenter> { parametersOf(presenter.getRouter()) },
                    scope.get<DuplicateFolderPresenter> { parametersOf(presenter.getRouter()) },
                    scope.get<ListPresenter> { parametersOf(localizer.foldersLabel(), presenter.getRouter(), loadUseCase) },
                    scope.get<FolderSharePresenter> { parametersOf(presenter.getRouter()) },
                    scope.get<SyncPresenter> { parametersOf(true) },
                    scope.get<FilePickerPresenter> { parametersOf(loadUseCase, router) }
                )
                presenter
            }

            PresenterType.Virtual -> {
                // Virtual lists get no edit, duplicate, share, sync or file-picker delegates.
                val presenter = scope.get<FolderListPresenter> { parametersOf(scope.get<VirtualFoldersInteractor>(), scope.get<VirtualRouter>()) }
                presenter.addDelegates(
                    scope.get<AddVirtualFolderPresenter>(),
                    scope.get<ListPresenter> { parametersOf(localizer.foldersLabel(), presenter.getRouter(), loadUseCase) })
                presenter
            }
        }

        // DisableAdsPresenter is added to every presenter this method returns, after the
        // type-specific delegates.
        result.addDelegate(
            scope.get<DisableAdsPresenter>(),
        )
        // setDelegate runs only after all delegates are attached, so the screen receives a fully
        // assembled presenter.
        setDelegate(result)

        return result
    }

    fun createFolderPresenter(path: String): FolderListPresenter2 {
        // The path is bound into the interactor, which turns it into a folder request when it is
        // constructed.
        val loadUseCase = scope.get<DirectoryListInteractor> { parametersOf(path) }
        val result = scope.get<FolderListPresenter2> { parametersOf(loadUseCase) }

        setDelegate(result)

        return result
    }
}
