/*
 * Hosts the folder list for one FolderListScreen.PresenterType, which is read from the arguments
 * that newInstance sets. The type chooses the presenter from mainPresenter.folderListScreen, the
 * title string resource that is returned as the menu id, and the fragment name. Rows are shown by
 * a FolderListAdapter that reports selection changes back to this fragment. List updates are
 * compared by DiffCallback.
 */
package ru.garrimex.guitarsongs.activities.folderlist

import android.os.Build
import androidx.fragment.app.Fragment

import ru.garrimex.guitarsongs.StringIds
import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListScreen
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListPresenterView
import ru.garrimex.guitarsongs.core.utils.lazyValue

class FolderListFragment : BaseListFragment<GsFolder>(), FolderListPresenterView {

    /**
     * Rows count as the same item when their ids match and as unchanged when the GsFolder objects
     * are equal. Both lists start empty, so both sizes are zero until the setters run. Every
     * element must be a GsFolder, or the cast fails.
     */
    class DiffCallback : BaseListFragment.DiffCallback() {
                        private var oldList: List<*> = emptyList<Any>()
                        private var newList: List<*> = emptyList<Any>()

                        override fun setOldList(value: List<Any?>) { oldList = value }
                        override fun setNewList(value: List<Any?>) { newList = value }
                        override fun getNewList(): List<Any?> = newList

                        override fun areItemsTheSame(oldIndex: Int, newIndex: Int): Boolean =
                            (this.oldList[oldIndex] as GsFolder).id == (this.newList[newIndex] as GsFolder).id

                        override fun areContentsTheSame(oldIndex: Int, newIndex: Int): Boolean =
                            (this.oldList[oldIndex] as GsFolder) == (this.newList[newIndex] as GsFolder)

                        override fun getNewListSize(): Int = this.newList.size

                        override fun getOldListSize(): Int = this.oldList.size
                    }

    /**
     * Returns layoutId, the folderList string id. This getter runs only after construction, so the
     * property declared later is already set.
     */
    override val selectionMenuResId: Int
        get() = layoutId

    /**
     * These three values depend on the type in the arguments, so they can be read only after those
     * arguments are set.
     */
    private val titleResId by lazyValue{resolveTitleResId(this)}
    private val title by lazyValue{buildTitle(this)}
    private val type: FolderListScreen.PresenterType by lazyValue { readFolderListType(this) }
    override val menuResId: Int
        get() = titleResId

    override fun getName(): String = title

    private val layoutId = StringIds.folderList
    private val diffCallback by lazyValue{DiffCallback()}

    override val diffCallback2: DiffCallback get() = diffCallback

    override fun createAdapter(dataSource: ItemList): AdapterView {
        return FolderListAdapter(requireActivity(), dataSource, this)
    }

    override fun createPresenter(): ComposedPresenter {
        return mainPresenter.folderListScreen.createPresenter(type)
    }

    companion object {
        fun newInstance(type: FolderListScreen.PresenterType): Fragment {
                val fragment: Fragment = FolderListFragment()
                // The type is stored under BundleKey.FolderListType, the key that
                // readFolderListType reads back.
                val bundle = IntentBundle().apply { setSerializable(BundleKey.FolderListType, type) }
                fragment.setArguments(bundle.getBundle())
                return fragment
            }

            /**
             * For example, Playlist yields Folder(Playlist).
             */
            private fun buildTitle(fragment: FolderListFragment): String = "Folder(${fragment.type})"
            /**
             * The when has no else branch, so its branches must cover every PresenterType value.
             */
            private fun resolveTitleResId(fragment: FolderListFragment): Int = when(fragment.type) {
                FolderListScreen.PresenterType.Virtual -> StringIds.virtualFolders
                FolderListScreen.PresenterType.Playlist -> StringIds.playlists
            }

            private fun readFolderListType(fragment: FolderListFragment) : FolderListScreen.PresenterType {
                val bundle = fragment.screenArgs
                // From API 33 on, the class-typed getSerializable overload is used, and older
                // versions use the untyped call; the as? casts turn a value of another type into
                // null.
                val type = if (Build.VERSION.SDK_INT >= 33) bundle.getBundle().getSerializable(BundleKey.FolderListType.toString(),
                    FolderListScreen.PresenterType::class.java) as? FolderListScreen.PresenterType else bundle.getBundle().getSerializable(BundleKey.FolderListType.toString()) as? FolderListScreen.PresenterType
                // Throws a NullPointerException when the arguments hold no type.
                return type!!
            }
        }
    }
