/*
 * Author list screen built on BaseListFragment. The companion builds argument bundles that carry
 * either a tab type or a letter. getName reads them back to label the screen, and createPresenter
 * passes the same screenArgs to the presenter factory. The adapter is an AuthorListAdapter with
 * this fragment as its selection listener. Three presenter callbacks open SongOptionsDialog, each
 * in a different LibraryTab mode. ItemDiffCallback keeps the old and new author lists, which must
 * be set before a diff runs, and compares them by guid and then by equality.
 */
package ru.garrimex.guitarsongs.activities.authorlist

import android.os.Build
import android.os.Bundle
import android.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import java.io.Serializable
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.activities.dialogs.SongOptionsDialog
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorListDelegatingPresenter
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab

class AuthorListFragment : BaseListFragment<GsAuthor>(),
    AuthorListDelegatingPresenter,
    ActionMode.Callback,
    SearchView.OnQueryTextListener {

    companion object Factory {
        fun newFragment(type: TabType): Fragment {
            val f = AuthorListFragment()
            f.arguments = Factory.getTypeArguments(type)
            return f
        }
        fun getTypeArguments(type: TabType): Bundle {
            val args = IntentBundle()
            // Stored as a Serializable under AuthorListType, which is the key getName reads first.
            args.setSerializable(BundleKey.AuthorListType, type)
            return args.getBundle()
        }
        fun getLetterArguments(letter: String): Bundle {
            val args = IntentBundle()
            args.setString(BundleKey.Letter, letter)
            return args.getBundle()
        }
    }

    /**
     * The untyped getSerializable overload is deprecated but is the only one below API 33, so the
     * warning is suppressed.
     */
    @Suppress("DEPRECATION")
    override fun getName(): String {
        val args = screenArgs
        val key = BundleKey.AuthorListType.toString()
        // API 33 and later use the typed overload, which returns null when the stored value is not
        // a TabType.
        val serializable: Serializable? = if (Build.VERSION.SDK_INT >= 33) {
            args.getBundle().getSerializable(key, TabType::class.java)
        } else {
            args.getBundle().getSerializable(key)
        }
        val t = (serializable as? TabType)?.toString()
        // Resolution order is tab type name, then the Letter string, then the base name. For
        // example, a bundle from getLetterArguments("A") has no type, so the screen name is "A".
        return t ?: screenArgs.getStringOrDefault(BundleKey.Letter, null) ?: super.getName()
    }

    override fun createAdapter(dataSource: ItemList): AdapterView = AuthorListAdapter(requireActivity(), dataSource, this)
    override fun createPresenter(): ComposedPresenter = mainPresenter.authorListPresenterFactory.createPresenter(screenArgs)
    override val menuResId get() = R.menu.author_list
    override val selectionMenuResId get() = R.menu.author_list_selection

    /**
     * The three callbacks differ only in dialog mode: showError2 opens Main, setTitle opens Fav
     * and showMessage opens My. Each uses the tag passed in.
     */
    override fun showError2(tag: String) = showMessage(tag, LibraryTab.Main)
    override fun setTitle(tag: String) = showMessage(tag, LibraryTab.Fav)
    override fun showMessage(tag: String) = showMessage(tag, LibraryTab.My)
    private fun showMessage(tag: String, mode: LibraryTab) =
        showDialog(tag, SongOptionsDialog.newInstance(mode))

    /**
     * Lazy, so every read of diffCallback2 returns this same instance and its stored lists.
     */
    private val dataHolder by lazy { ItemDiffCallback() }

    override val diffCallback2: DiffCallback? get() = dataHolder

    class ItemDiffCallback:BaseListFragment.DiffCallback() {
        private var oldItems: List<GsAuthor> = listOf()
        private var newItems: List<GsAuthor> = listOf()
        fun getOldItems(): List<GsAuthor> {
            return oldItems
        }

        override fun getNewList(): List<GsAuthor> {
            return newItems
        }

        override fun getOldListSize(): Int {
            return getOldItems().size
        }

        override fun getNewListSize(): Int {
            return getNewList().size
        }

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            // Rows are the same item when their guids match, so two authors with null guids also
            // count as one item.
            return getOldItems()[oldPosition].guid == getNewList()[newPosition].guid
        }

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            // Contents are compared with GsAuthor's equals, which runs only after areItemsTheSame
            // has matched the rows.
            return getOldItems()[oldPosition] == getNewList()[newPosition]
        }

        override fun setNewList(list: List<Any?>) {
            // Every element is cast, so a null or non-author element throws here instead of
            // failing later in the diff.
            newItems=list.map { it as GsAuthor }
        }

        override fun setOldList(list: List<Any?>) {
            oldItems=list.map { it as GsAuthor }
        }
    }
}
