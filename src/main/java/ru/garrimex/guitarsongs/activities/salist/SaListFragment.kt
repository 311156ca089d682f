/*
 * Shows one song list screen for a SongsTab, optionally narrowed to an author name or a letter,
 * all read from the screen arguments. The fragment builds a SaListAdapter whose toggle and author
 * columns depend on the tab. It routes toggle taps to SaListPresenter2 and answers the presenter's
 * callbacks by opening SongOptionsDialog in one of three LibraryTab modes or by showing a folder
 * toast. The companion builds the arguments, and the nested diff callback decides which rows of
 * the old and new lists are the same item.
 */
package ru.garrimex.guitarsongs.activities.salist

import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.activities.dialogs.SongOptionsDialog
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListPresenter2
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.platform.showText

class SaListFragment: BaseListFragment<SongAuthor>(), SaListPresenter, SaListAdapter.ItemClickListener {

    override val menuResId: Int = StringIds.saListMenu

    override val selectionMenuResId: Int = StringIds.saListSelectionMenu

    /**
     * Reads the tab with the typed getSerializable on API 33 and later and the deprecated one
     * before that; a missing or non-SongsTab value gives null.
     */
    private val router by lazyValue {
        val bundle = screenArgs.getBundle()
        val key = BundleKey.SaListType.toString()
        val value = if (Build.VERSION.SDK_INT >= 33) bundle.getSerializable(key, SongsTab::class.java)
        else @Suppress("DEPRECATION") bundle.getSerializable(key)
        value as? SongsTab
    }

    private val nameArg by lazyValue {
        this.screenArgs.getStringOrDefault(BundleKey.Name, null)}

    /**
     * Casts the presenter set up by the base class, and throws if it is not a SaListPresenter2.
     */
    private val saListPresenter get() = this.presenter as SaListPresenter2

    override val diffCallback2: DiffCallback? by lazyValue { SaListDiffCallback() }

    /**
     * The name falls back in order: author name, then the tab's toString, then the letter, then
     * the base name.
     */
    override fun getName(): String = nameArg ?: router?.toString() ?:
    screenArgs.getStringOrDefault(BundleKey.Letter, null) ?: super.getName()

    private fun openDialog(tag: String, mode: LibraryTab) {
        val dialog = SongOptionsDialog.newInstance(mode)
        showDialog(tag, dialog)
    }

    /**
     * These three callbacks each open the song options dialog under the given tag and differ only
     * in the LibraryTab mode: Main, Fav or My.
     */
    override fun showError2(tag: String) {
        openDialog(tag, LibraryTab.Main)
    }

    override fun setTitle(tag: String) {
        openDialog(tag, LibraryTab.Fav)
    }

    override fun showMessage(tag: String) {
        openDialog(tag, LibraryTab.My)
    }

    /**
     * Called by the adapter only outside selection mode; the row position goes to the presenter
     * unchanged.
     */
    override fun onToggleClicked(position: Int) {
       saListPresenter.updateCount(position)
    }

    override fun setQuery2(folderName: String) {
       showText(this,
            requireContext().getString(ResourceIds.folderToast, folderName))
    }

    override fun createAdapter(dataSource: ItemList): AdapterView {
        // Only the Fav tab hides the toggle; a null tab still shows it.
        val showToggle = router != SongsTab.Fav
        // For Main, Fav and My the author line shows only when the list is not for one author; a
        // null or unlisted tab hides it.
        val showAuthor = when(router){
            SongsTab.Main,
            SongsTab.Fav,
            SongsTab.My-> nameArg == null
            SongsTab.History,
            SongsTab.TopSongs,
            SongsTab.LettersSongs,
            SongsTab.UsersSongs,
            SongsTab.LastUpdated -> true
            else -> false
        }
        // The fragment itself is the click listener, which is how onToggleClicked and selection
        // events get back here.
        return SaListAdapter(requireActivity(), dataSource,showToggle, showAuthor, this)
    }

    /**
     * The presenter is built from the same screen arguments that the lazy fields read.
     */
    override fun createPresenter(): ComposedPresenter = mainPresenter.saListScreen.
        createFromBundle(this.screenArgs)


    companion object {

        // Every argument bundle starts with the tab stored under SaListType.
        private fun createArgs(type: SongsTab): IntentBundle {
            val bundle = IntentBundle()
            bundle.setSerializable(BundleKey.SaListType, type)
            return bundle
        }

        fun newInstance(type: SongsTab): Fragment {
           val fragment = SaListFragment()
            fragment.arguments = createArgs(type).getBundle()
            return fragment
        }

        // Unlike newInstance, this and newInstanceByAuthor return only the Bundle, which the
        // caller sets as a fragment's arguments.
        fun newInstanceByLetter(type: SongsTab, letter: String): Bundle {
            val bundle = createArgs(type)
            bundle.setString(BundleKey.Letter, letter)
            return bundle.getBundle()
        }

        fun newInstanceByAuthor(type: SongsTab, authorName: String): Bundle {
            val bundle = createArgs(type)
            bundle.setString(BundleKey.Name, authorName)
            return bundle.getBundle()
        }


    }

    /**
     * Lists are cast element by element when set, so a non-SongAuthor entry throws
     * ClassCastException.
     */
    class SaListDiffCallback: BaseListFragment.DiffCallback(){

        private var oldItems: List<SongAuthor> = emptyList()

        private var newItems: List<SongAuthor> = emptyList()

        override fun setOldList(value: List<Any?>) { oldItems = value.map { it as SongAuthor } }

        override fun getNewList(): List<Any?> = newItems

        override fun setNewList(value: List<Any?>) { newItems = value.map { it as SongAuthor } }

       override fun getOldListSize(): Int {
           return oldItems.size
       }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(itemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[itemPosition]
            val newItem = newItems[newItemPosition]
            // Rows without a song GUID match another song-less row by author GUID, and rows with a
            // song GUID match by toPair; so an author row and a song row never match, even for the
            // same author.
            return if (oldItem.getSongGuid() == null) newItem.getSongGuid() == null &&
                    oldItem.getAuthorGuid() == newItem.getAuthorGuid() else newItem.getSongGuid() != null &&
                    oldItem.toPair() == newItem.toPair()
        }

        /**
         * Content equality is SongAuthor equals, so any difference it sees rebinds the row.
         */
        override fun areContentsTheSame(itemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[itemPosition] == newItems[newItemPosition]
    }




}
