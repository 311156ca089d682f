/*
 * Shows file system entries as rows with a name and a folder icon, on top of the multi-select
 * adapter. Rows are inflated here and given this adapter as their callbacks. The base calls
 * bindViewHolder, which casts the holder to the file holder and fills it from the FileEntry at
 * that position.
 */
package ru.garrimex.guitarsongs.activities.fslist

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder.ItemCallbacks
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter.SelectionListener
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.io.FileEntry

class FileListAdapter(context: Context,
                      dataSource: SectionedList,
                      private val observer: SelectionListener) : MultiSelectAdapter(context, dataSource, observer), ItemCallbacks {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileListViewHolder {
    val view = getInflater().inflate(LayoutIds.fileListItem, parent, false)
    return FileListViewHolder(view, this)
  }

  override fun bindViewHolder(position: Int, holder: ItemViewHolder) = bindItem(position, holder as FileListViewHolder)

  protected fun bindItem(position: Int, holder: FileListViewHolder) {
    val item = getItem(position) as FileEntry
    // The icon is shown only for directories. GONE removes its space for plain files.
    holder.iconView.visibility = if (item.isDirectory) View.VISIBLE else View.GONE
    holder.nameView.text = item.name
  }

  /**
   * Ids come from the path hash, so the same path keeps the same id across reloads.
   */
  override fun getItemId(position: Int) = (getItem(position) as FileEntry).path.hashCode().toLong()

  override fun getObserver(): SelectionListener {
    return observer
  }
}
