/*
 * Keeps the file-picker presenter's behaviour and forwards each author selection to the same
 * SongFolderInteractor that backs the picker. The interactor records that author as the selected
 * folder.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.FilePickerPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.RouterPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SongSelectionListener
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongFolderInteractor

class AuthorFilterPresenter(
    scope: Scope,
    private val folderInteractor: SongFolderInteractor,
    router: RouterPresenter,
) : FilePickerPresenter(scope, folderInteractor, router),
    SongSelectionListener {

    override fun onSongSelected(author: GsAuthor) {
        folderInteractor.setSelectedFolder(author)
    }
}
