/*
 * Row holder for one file entry. It looks up its icon and name views once, when the holder is
 * created.
 */
package ru.garrimex.guitarsongs.activities.fslist

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder.ItemCallbacks

class FileListViewHolder(view: View, private val observer: ItemCallbacks) : ItemViewHolder(view, observer) {

  val iconView: ImageView = view.findViewById(ViewIds.fileIcon)
  val nameView: TextView = view.findViewById(ViewIds.fileName)

  /**
   * Returns the callbacks passed in, which FileListAdapter sets to itself.
   */
  override fun getAdapter() = observer
}
