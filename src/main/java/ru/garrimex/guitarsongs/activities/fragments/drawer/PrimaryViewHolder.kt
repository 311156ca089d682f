/*
 * Drawer entry row with a title and an icon that reports each tap by adapter position. The adapter
 * fills both views and is the listener.
 */
package ru.garrimex.guitarsongs.activities.fragments.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds

class PrimaryViewHolder(inflater: LayoutInflater,
                        parent: ViewGroup,
                        private val observer: ItemClickListener) : SidePanelViewHolder(inflater.inflate(LayoutIds.drawerPrimaryItem, parent, false)), View.OnClickListener {

  /**
   * Implemented by SidePanelAdapter, which maps the position back to its item.
   */
  interface ItemClickListener {
    fun onItemClick(position: Int)
  }

  companion object {
    /**
     * Icon size in dp, applied by the adapter when it builds the drawable.
     */
    const val ICON_SIZE = 20
  }

  val titleView: TextView = itemView.findViewById(ViewIds.drawerItemTitle)
  val iconView: ImageView = itemView.findViewById(ViewIds.drawerItemIcon)

  init {
    itemView.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    val position = layoutPosition
    // No position means the row is not currently laid out, so the tap is dropped instead of being
    // used as a list index.
    if (position == RecyclerView.NO_POSITION) {
      return
    }
    observer.onItemClick(position)
  }
}
