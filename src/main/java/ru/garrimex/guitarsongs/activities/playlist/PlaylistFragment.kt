/*
 * Shows the playlist of one folder: the folder comes from the fragment arguments, and the
 * presenter comes from mainPresenter.playlistScreen for that folder. createAdapter builds the
 * PlaylistAdapter and its DragCallback together, and onViewCreated attaches an ItemTouchHelper
 * using that callback. So createAdapter must have run before onViewCreated reads dragCallback. The
 * presenter switches drag mode through setShuffle, and icon taps are forwarded to
 * PlaylistPresenter2.onDelegatePositionChanged.
 */
package ru.garrimex.guitarsongs.activities.playlist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getParcelable
import ru.garrimex.guitarsongs.core.bundle.setParcelable
import ru.garrimex.guitarsongs.core.entities.EntityParcels
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.PlaylistPresenter
import ru.garrimex.guitarsongs.core.screens.playlist.presenters.PlaylistPresenter2
import ru.garrimex.platform.showToast

class PlaylistFragment() : BaseListFragment<Playlist>(), PlaylistPresenter,
    PlaylistAdapter.DragListener, PlaylistAdapter.ItemObserver {

    /**
     * Created in createAdapter and cleared in onDestroyView, together with itemTouchHelper.
     */
    private var dragCallback: DragCallback? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    override val listLayoutId: Int = StringIds.playlistLayout
    private val emptyLayoutId: Int = StringIds.playlistEmptyLayout
    override val menuResId: Int = R.menu.playlist
    override val selectionMenuResId: Int = StringIds.saListSelectionMenu

    /**
     * Read from screenArgs on first use; throws if the Folder argument is absent.
     */
    private val folder: GsFolder by lazy { loadFolder(this) }
    /**
     * Cast on every access, so it throws ClassCastException if the presenter is not a
     * PlaylistPresenter2.
     */
    private val playlistPresenter get() = presenter as PlaylistPresenter2

    /**
     * Built from the folder's string form, so the first getName call also loads the folder.
     */
    private val fragmentName: String by lazy { buildName(this) }

    override fun getName(): String = fragmentName

    override val diffCallback2: DiffCallback by lazy { createDiffCallback() }

    override fun createAdapter(dataSource: ItemList): AdapterView {
        // The fragment serves as both the ItemObserver and the DragListener.
        val result = PlaylistAdapter(requireActivity(), dataSource, this, this)
        dragCallback = DragCallback(result)
        return result
    }

    override fun createPresenter(): ComposedPresenter = mainPresenter.playlistScreen.createPresenter(folder)

    companion object {
        // Pairs with loadFolder: both use BundleKey.Folder, and the folder is stored wrapped in an
        // entity parcel.
        fun newArguments(folder: GsFolder): Bundle {
            val result = IntentBundle()
            result.setParcelable(BundleKey.Folder, EntityParcels.wrapFolder(folder))
            return result.getBundle()
        }

        private fun loadFolder(fragment: PlaylistFragment): GsFolder {
            val holder = fragment.screenArgs.getParcelable(BundleKey.Folder)!!
            return holder.entity as GsFolder
        }

        private fun buildName(fragment: PlaylistFragment): String = "Playlist(${fragment.folder})"

        private fun createDiffCallback(): DiffCallback {
            return DiffCallback()
        }
    }

    /**
     * Matches rows by song GUID and compares their contents with equals. The list casts are
     * unchecked, so a list holding other types fails only later, when an element is read.
     */
    class DiffCallback() : BaseListFragment.DiffCallback() {
        private var oldList: List<Playlist> = emptyList()
        private var newList: List<Playlist> = emptyList()
        override fun getNewListSize(): Int = newList.size
        override fun getOldListSize(): Int = oldList.size

        @Suppress("UNCHECKED_CAST")
        override fun setNewList(list: List<Any?>) {
            newList = list as List<Playlist>
        }

        @Suppress("UNCHECKED_CAST")
        override fun setOldList(list: List<Any?>) {
            oldList = list as List<Playlist>
        }

        override fun getNewList(): List<Playlist> = newList

        fun getOldList(): List<Playlist> = oldList

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            // A song that moved keeps its identity, so the diff reports a move rather than a
            // removal and an insertion.
            return old.getGuidSong() == new.getGuidSong()
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old == new
        }
    }

    override fun setShuffle(isDragMode: Boolean) {
        // Does nothing if no PlaylistAdapter is current.
        val adapter = currentAdapter as? PlaylistAdapter ?: return
        dragCallback?.dragEnabled = isDragMode
        adapter.dragMode = isDragMode
        // Rebinds every row, because each row's icon and numbering views depend on the mode.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if createAdapter has not yet run for this view.
        val callback = dragCallback!!
        val touchHelper = ItemTouchHelper(callback).apply { attachToRecyclerView(recyclerView2) }
        itemTouchHelper = touchHelper
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        // A no-op before the view is created or after it is destroyed.
        itemTouchHelper?.startDrag(viewHolder)
    }

    override fun setQuery2(folderName: String) {
        showToast(requireContext().getString(ResourceIds.folderNameMessage, folderName))
    }

    override fun onIconClick(position: Int) {
        playlistPresenter.onDelegatePositionChanged(position)
    }

    override fun onDestroyView() {
        dragCallback = null
        // Detaches the helper from the old RecyclerView before the view is released.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
        super.onDestroyView()
    }
}
