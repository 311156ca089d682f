/*
 * Adds selected rows of a sectioned song list to playlists through the base add-to-playlist
 * presenter. While the selection changes, AddToPlaylist is enabled only if every selected row has
 * a song GUID and none is the empty placeholder. The action itself maps positions to SongAuthor
 * items and hands them on. Target folders exclude the folder given at construction, if any. The
 * captured SongsView is cleared after songs are added.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongsInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseAddToPlaylistPresenter

class SongListSelectionPresenter(
    scope: Scope,
    private val dataSource: SectionedList,
    private val folderFilter: GsFolder?,
    interactor: SongsInteractor,
) : BaseAddToPlaylistPresenter(scope, interactor) {

    private var songsView: SongsView? = null

    init {
        registerViewHandler { view ->
            if (view is SongsView) {
                songsView = view
                true
            } else {
                false
            }
        }
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        when (action) {
            ItemAction.AddToPlaylist -> {
                // Positions are mapped in order, and each item must be a SongAuthor or the cast
                // throws. Other actions get only the base handling.
                addToPlaylist(positions.map { dataSource.getItem(it) as SongAuthor })
            }

            else -> {}
        }
    }

    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        // Only saved songs can be added, and the empty placeholder never can
        val unsavedSong = positions
            .firstOrNull {
                (dataSource.getItem(it) as SongAuthor).getSongGuid() == null
            } != null
        val newSelection = positions
            .firstOrNull { dataSource.getItem(it) == SongAuthor.getEmpty() } != null
        // For example, two rows with saved songs give false for both checks, so the action is
        // enabled. One row without a song GUID disables it. An empty positions list leaves both
        // checks false, which enables it.
        currentView?.setFilterType(ItemAction.AddToPlaylist, !(unsavedSong || newSelection))
    }
    override fun detachView() {
        super.detachView()
        songsView = null
    }

    override fun filterFolders(folders: List<GsFolder>): List<GsFolder> {
        // Folders are compared by id. When a folder filter is set, it replaces the base filtering
        // entirely. Without one, the base filtering applies.
        return folderFilter?.let { parentFolder ->
            folders.filter { folder -> folder.id != parentFolder.id }
        } ?: super.filterFolders(folders)
    }

    override fun addCsasToFolders(folderIds: IntArray, csas: List<SongAuthor>) {
        super.addCsasToFolders(folderIds, csas)
        // Clearing happens only after the base class has handled the add. With no SongsView
        // attached, nothing is cleared.
        songsView?.clearList()
    }
}
