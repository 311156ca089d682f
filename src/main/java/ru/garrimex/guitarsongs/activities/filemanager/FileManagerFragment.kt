/*
 * Android fragment for the file and folder picker screen: it renders the presenter's FileEntry
 * list through the base list fragment and carries out the FileManagerView calls it receives.
 * onCreateView finds the path label, list container and search field, records insets for the list
 * container and subscribes the search field to a debounced text stream. onDestroyView drops those
 * view references again. The companion builds the argument bundles for each pick mode, and
 * createPresenter hands those to the file manager screen as screenArgs.
 */
package ru.garrimex.guitarsongs.activities.filemanager

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.InsetsApplied
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.applyInsets
import ru.garrimex.guitarsongs.activities.applySystemInsetsPadding
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.activities.requestInsets
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.model.concurrency.debounce
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerPresenter
import ru.garrimex.guitarsongs.core.screens.filemanager.FileManagerView
import ru.garrimex.guitarsongs.core.utils.hideKeyboard
import ru.garrimex.guitarsongs.platform.model.concurency.TextViewObservable
import ru.garrimex.io.FileEntry
import kotlin.time.Duration.Companion.milliseconds

class FileManagerFragment : BaseListFragment<FileEntry>(), FileManagerView, ActionMode.Callback {

    override val listLayoutId: Int = LayoutIds.layoutLowerR
    override val menuResId: Int = R.menu.file_manager
    override val selectionMenuResId: Int = R.menu.file_manager_selection
    /**
     * Created on first use, so each fragment instance gets its own callback; the callback holds
     * its old and new lists as mutable state.
     */
    override val diffCallback2: FileListDiffCallback by lazy {
        FileListDiffCallback()
    }
    private var searchField: EditText? = null
    private var listContainer: View? = null
    private var pathView: TextView? = null
    /**
     * Inset state from the list container, later passed as the prev value when the list applies
     * its system inset padding in initRecyclerView.
     */
    private var listConfig: InsetsApplied? = null

    private fun getFileManagerPresenter(): FileManagerPresenter {
        return presenter as FileManagerPresenter
    }

    override fun showFileName(filename: String) {
        searchField?.let {
            it.setText(filename)
            // Selecting from 0 to the name's length highlights the whole name, so typing replaces
            // it; for example, "song.txt" selects characters 0 to 8.
            it.setSelection(0, filename.length)
        }
    }

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.fileManagerScreen.createPresenter(screenArgs)
    }

    override fun createAdapter(dataSource: ItemList): AdapterView {
        return FileListAdapter(requireActivity(), dataSource, this)
    }

    override fun showLoading(isVisible: Boolean) {
        // Returns without effect when called before onCreateView or after onDestroyView, when the
        // container reference is null.
        val container = listContainer ?: return
        container.requestInsets()
        container.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            // GONE also removes the container from layout, unlike INVISIBLE.
            View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = super.onCreateView(inflater, container, savedInstanceState)
        val pathViewCache = v.findViewById<TextView>(ViewIds.viewLowerZ1)
        pathView = pathViewCache
        val listCont = v.findViewById<ViewGroup>(ViewIds.viewUpperP0)
        listConfig = applyFragmentInsets(listCont)
        listContainer = listCont
        val searcCache = v.findViewById<EditText>(ViewIds.viewUpperO0)
        // Text changes reach searchTextChanged only after a 200 ms pause, so typing "abc" quickly
        // yields one call with "abc". The subscription is registered through addDisposable.
        TextViewObservable(searcCache).debounce(DEBOUNCE_MS).subscribeNext(::searchTextChanged).addDisposable()
        searchField = searcCache
        val loadingContainer = v.findViewById<ViewGroup>(ViewIds.viewUpperA1)
        loadingContainer.applyInsets(applyLeft = true, applyTop = true, applyRight = true)
        return v
    }

    override fun initRecyclerView(list: ViewGroup) {
        list.applySystemInsetsPadding(false, true, InsetsApplied(prev = listConfig))
    }

    override fun showFolderPath(path: String) {
        pathView?.text = path
    }

    override fun clearChoices() {
        clearList()
    }

    override fun removeItems(positions: List<Int>) {
        showSongs(positions)
    }

    override fun setSelected(position: Int) {
        setPage(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing these keeps the fragment from holding views of the destroyed hierarchy. Later
        // presenter calls then find null and do nothing.
        pathView = null
        listContainer = null
        searchField = null
    }

    override fun onPause() {
        super.onPause()
        // Closes any soft keyboard the search field may have opened when the screen stops being in
        // front.
        activity?.hideKeyboard()
    }

    private fun searchTextChanged(text: String) {
        val presenter = getFileManagerPresenter()
        // Each debounced search text is passed to the presenter's createFolder.
        presenter.createFolder(text)
    }

    class FileListDiffCallback : BaseListFragment.DiffCallback() {

        private var oldItems: List<FileEntry> = emptyList()
        private var newItems: List<FileEntry> = emptyList()

        /**
         * The cast is unchecked: a list of other types passes here and fails only when an element
         * is read in areItemsTheSame or areContentsTheSame.
         */
        @Suppress("UNCHECKED_CAST")
        override fun setOldList(oldList: List<Any?>) {
            oldItems = oldList as List<FileEntry>
        }

        @Suppress("UNCHECKED_CAST")
        override fun setNewList(newList: List<Any?>) {
            newItems = newList as List<FileEntry>
        }

        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(i1: Int, i2: Int): Boolean {
            // Rows count as the same item when their paths match, so an entry whose path changes
            // counts as one removed and one inserted.
            return oldItems[i1].getPath() == newItems[i2].getPath()
        }

        override fun areContentsTheSame(i1: Int, i2: Int): Boolean {
            // Uses FileEntry equality, so whatever its equals compares decides whether a row is
            // redrawn.
            return oldItems[i1] == newItems[i2]
        }

        override fun getNewList(): List<FileEntry> = newItems
    }

    override fun clearList() {
        super.clearList()
        // The cast holds because createAdapter always creates a FileListAdapter.
        val adapter = currentAdapter as FileListAdapter
        adapter.setRefreshing(true)
    }

    companion object Args {

        private val DEBOUNCE_MS = 200.milliseconds

        /**
         * Each builder stores the pick type and starting path. The file pickers also store a MIME
         * type, and the directory-and-file picker stores a default file name.
         */
        fun newMultipleFilesArgs(initialPath: String, type: String): Bundle {
            val args = IntentBundle()
            args.setSerializable(BundleKey.PickType, PickerType.PickMultipleFiles)
            args.setSerializable(BundleKey.Path, initialPath)
            args.setString(BundleKey.MimeType, type)
            return args.getBundle()
        }

        fun newDirectoryArgs(initialPath: String): Bundle {
            val args = IntentBundle()
            args.setSerializable(BundleKey.PickType, PickerType.PickDirectory)
            args.setSerializable(BundleKey.Path, initialPath)
            return args.getBundle()
        }

        fun newDirectoryAndFileArgs(initialPath: String, defaultFileName: String): Bundle {
            val args = IntentBundle()
            args.setSerializable(BundleKey.PickType, PickerType.PickDirectoryAndFile)
            args.setSerializable(BundleKey.Path, initialPath)
            args.setString(BundleKey.Name, defaultFileName)
            return args.getBundle()
        }

        fun newFileArgs(initialPath: String, type: String): Bundle {
            val args = IntentBundle()
            args.setSerializable(BundleKey.PickType, PickerType.PickFile)
            args.setSerializable(BundleKey.Path, initialPath)
            args.setString(BundleKey.MimeType, type)
            return args.getBundle()
        }

        /**
         * Unlike the other builders, this one takes no arguments and stores an empty path.
         */
        fun newAudioPickerArgs(): Bundle {
            val args = IntentBundle()
            args.setSerializable(BundleKey.PickType, PickerType.PickAudio)
            args.setSerializable(BundleKey.Path, "")
            return args.getBundle()
        }
    }
}
