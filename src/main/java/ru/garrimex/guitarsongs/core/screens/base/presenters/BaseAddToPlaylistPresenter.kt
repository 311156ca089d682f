/*
 * Drives adding songs to folders from a search screen. The attached SearchView2 opens three
 * dialogs keyed by the companion tags, and select routes each dialog back here to be wired as its
 * handler. The folder list arrives from songsInteractor.observeSongs and is cached in folders.
 * addToPlaylist stores the pending entries; a single entry goes through a checkbox dialog over all
 * folders, several go through a picker over filterFolders, and both fall back to the new-folder
 * text dialog. Chosen folder ids end in addCsasToFolders, which subclasses may override.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completables
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongsInteractor
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView

abstract class BaseAddToPlaylistPresenter(
    scope: Scope,
    private val songsInteractor: SongsInteractor
) : BasePresenter2(scope), ItemSelectionHandler, PickerListener, TextInputHandler {
    private var view: SearchView2? = null
    private var folderDialog: ItemSelectionView? = null
    private var playlistDialog: PickerDialogView? = null
    private var newFolderDialog: TextInputView? = null
    /**
     * Entries from the latest addToPlaylist call; every later dialog callback acts on these and
     * does nothing while this is null.
     */
    private var pendingCsas: List<SongAuthor>? = null
    /**
     * Cached folders in emission order; dialog positions index into this list or into its filtered
     * form.
     */
    private var folders = listOf<GsFolder>()

    init {
        // Once a matching view is attached, keep the folder list up to date
        registerViewHandler(this) {
            if (it is SearchView2) {
                view = it
                // Each attach of a SearchView2 subscribes again, and every emitted list replaces
                // the cache through setFolders.
                songsInteractor.observeSongs().subscribe(
                    {
                        setFolders(it)
                    }, { e ->
                        error(
                            logger2,
                            "Unexpected error in BaseAddToPlaylistAction: " + e
                        )
                    }).addDisposable()
                // Returning true claims the view for this handler; any other view type returns
                // false.
                true
            } else {
                false
            }
        }
    }

    override fun getItems(): List<String> {
        // The three dialog tags come before the base tags so that select can route those dialogs
        // back here.
        val items = mutableListOf(KEY_CHECK_FOLDERS, KEY_CHECK_SONGS, KEY_NEW_FOLDER)
        items.addAll(super.getItems())
        return items
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        // The base sees every tag first; a dialog is stored and wired only when both its tag and
        // its type match.
        super.select(tag, dialogView)
        if (tag == KEY_CHECK_FOLDERS && dialogView is ItemSelectionView) {
            folderDialog = dialogView
            dialogView.setSelectionHandler(this)
        } else if (tag == KEY_CHECK_SONGS && dialogView is PickerDialogView) {
            playlistDialog = dialogView
            dialogView.setPickerListener(this)
        } else if (tag == KEY_NEW_FOLDER && dialogView is TextInputView) {
            newFolderDialog = dialogView
            dialogView.setInputHandler(this)
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
        // Unsetting each handler stops a detached presenter from receiving dialog callbacks.
        clearFolderDialog()
        clearPlaylistDialog()
        clearNewFolderDialog()
    }

    /**
     * When any dialog starts, the presenter drops its reference and unsets its handler, so
     * showNewFolderDialog can open a new input dialog again.
     */
    override fun onSelectionStart(dialog: ItemSelectionView) {
        clearFolderDialog()
    }

    override fun onInputStarted(dialog: TextInputView) {
        clearNewFolderDialog()
    }

    override fun onPickStart(dialog: PickerDialogView) {
        clearPlaylistDialog()
    }

    protected fun addToPlaylist(csas: List<SongAuthor>) {
        logUsage(logger2, "BATP", "add_to_playlist")
        pendingCsas = csas
        // A single entry with folders shows a checkbox dialog and several entries show a
        // single-choice picker; with no folders to offer, either path asks for a new folder name.
        if (csas.size == 1) {
            if (folders.isEmpty()) {
                showNewFolderDialog()
            } else {
                // The list emitted for this song's guid is taken as the ids of folders to
                // pre-check.
                songsInteractor.saveSong(csas[0].getSongGuid())
                    .subscribe { onCheckedFoldersChanged(it) }.addDisposable()
            }
        } else {
            // This local shadows the field and holds names of the filtered folders, so picker
            // positions line up with filterFolders in onPickProgress.
            val folders = filterFolders(this.folders).map { it.name }
            if (folders.isEmpty()) {
                showNewFolderDialog()
            } else {
                view?.showSongsDialog(
                    KEY_CHECK_SONGS,
                    resources.addToFolderTitle(),
                    folders,
                    -1,
                    resources.newFolderButton()
                )
            }
        }
    }

    /**
     * A cancelled folder choice changes nothing.
     */
    override fun onSelectionChanged(dialog: ItemSelectionView) = Unit

    override fun onSelectionEnd(dialog: ItemSelectionView) {
        showNewFolderDialog()
    }

    private fun onCheckedFoldersChanged(checkedFolders: List<Int>) {
        val allFolders = folders.map { it.name }
        val allIds = folders.map { it.id }
        // Ids missing from the cache map to -1; for example, folder ids [5, 9, 12] with checked
        // ids [9, 7] give indices [1, -1].
        val indices = checkedFolders.map { allIds.indexOf(it) }
        view?.showFilterDialog(
            KEY_CHECK_FOLDERS,
            resources.addToFolderTitle(),
            allFolders,
            indices.toIntArray(),
            resources.newFolderButton(),
            true
        )
    }

    override fun onIndicesSelected(dialog: ItemSelectionView, positions: IntArray) {
        pendingCsas?.let { csas ->
            addCsasToFolders(positions.map { folders[it].id }.toIntArray(), csas)
        }
    }

    override fun onInputSubmitted(dialog: TextInputView, text: String) {
        // The emitted folder receives the pending entries.
        songsInteractor.findSong(text).subscribe { addCsasToNewFolder(it) }
    }

    private fun clearFolderDialog() {
        folderDialog?.setSelectionHandler(null)
        folderDialog = null
    }

    private fun clearPlaylistDialog() {
        playlistDialog?.setPickerListener(null)
        playlistDialog = null
    }

    private fun clearNewFolderDialog() {
        newFolderDialog?.setInputHandler(null)
        newFolderDialog = null
    }

    override fun onPickEnd(dialog: PickerDialogView) {
        showNewFolderDialog()
    }

    override fun onPickProgress(dialog: PickerDialogView, position: Int) {
        pendingCsas?.let { csas ->
            addCsasToFolders(intArrayOf(filterFolders(folders)[position].id), csas)
        }
    }

    private fun showNewFolderDialog() {
        // Opening is skipped while a new-folder dialog is still held, so it is not shown twice.
        if (newFolderDialog == null) {
            view?.showTagsDialog(
                KEY_NEW_FOLDER,
                resources.newFolderTitle(),
                setOf(InputKind.CLASS_TEXT, InputKind.TEXT_FLAG_CAP_WORDS),
                ""
            )
        }
    }

    private fun addCsasToNewFolder(folder: GsFolder) {
        pendingCsas?.let { csas -> addCsasToFolders(intArrayOf(folder.id), csas) }
    }

    protected open fun filterFolders(folders: List<GsFolder>): List<GsFolder> {
        return folders
    }

    protected open fun setFolders(folders: List<GsFolder>) {
        this.folders = folders
    }

    protected open fun addCsasToFolders(folderIds: IntArray, csas: List<SongAuthor>) {
        // One entry is handed to deleteSongs with every chosen id, and the result is not awaited;
        // several entries use only the first id, and the emitted folder's name becomes the view's
        // query.
        if (csas.size == 1) {
            Completables.fireAndForget(songsInteractor.deleteSongs(csas[0], folderIds))
        } else {
            songsInteractor.getSongsPage(csas, folderIds[0]).subscribe { showCreatedFolder(it) }
        }
    }

    private fun showCreatedFolder(folder: GsFolder) {
        val name = folder.name
        view?.setQuery2(name)
    }

    /**
     * True while any dialog is held; otherwise the base decides.
     */
    override fun isEmpty2(): Boolean =
        folderDialog != null ||
                playlistDialog != null ||
                newFolderDialog != null ||
                super.isEmpty2()

    companion object {
        // Tags shared by getItems, select and the show calls to route each dialog.
        private const val KEY_CHECK_FOLDERS = "BATPA.CFDT"
        private const val KEY_CHECK_SONGS = "BATPA.CSFDT"
        private const val KEY_NEW_FOLDER = "BATPA.NFDT"
    }
}
