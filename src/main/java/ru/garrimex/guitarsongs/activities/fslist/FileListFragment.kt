/*
 * List screen for the files under one path. newInstance stores the path in the arguments, the path
 * is read lazily on first use, and the presenter is built for that folder. Rows come from
 * FileListAdapter, with this fragment as the selection listener.
 */
package ru.garrimex.guitarsongs.activities.fslist

import androidx.fragment.app.Fragment

import ru.garrimex.guitarsongs.activities.base.BaseListFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.ComposedPresenter
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.io.FileEntry

class FileListFragment : BaseListFragment<FileEntry>() {

  companion object {
    fun newInstance(path: String): Fragment {
      val f = FileListFragment()
      val bundle = IntentBundle()
      bundle.setString(BundleKey.Path, path)
      f.arguments = bundle.getBundle()
      return f
    }
  }

  private var menuResId2 = 0
  private var contextMenuResId = 0

  /**
   * Expects the Path key written by newInstance. It is read only when path is first accessed.
   */
  private val pathLazy = lazyValue { screenArgs.getString(BundleKey.Path) }
  private val path: String get() = pathLazy.value

  override val menuResId get() = menuResId2

  fun getContextMenuResId() = contextMenuResId

  override fun createAdapter(dataSource: ItemList): AdapterView = FileListAdapter(requireActivity(), dataSource, this)

  /**
   * Reading path here is what triggers the lazy lookup.
   */
  override fun createPresenter(): ComposedPresenter =
    mainPresenter
      .folderListScreen.createFolderPresenter(path)

}
