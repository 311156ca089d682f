/*
 * Holds the five views of a search result row and decides where each click goes. Taps on the icon
 * view go to the adapter's onActionClick, and all other clicks go to the base ItemViewHolder
 * handling.
 */
package ru.garrimex.guitarsongs.activities.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder

class SearchViewHolder(
    view: View,
    private val listener: ItemClickListener
) : ItemViewHolder(view, listener) {
    /**
     * The views are looked up once per holder, and the adapter reuses them on every bind.
     */
    val titleView: TextView = view.findViewById(ViewIds.itemTitle)
    val iconView: ImageView = view.findViewById(ViewIds.itemIcon)
    val subtitleView: TextView = view.findViewById(ViewIds.itemSubtitle)
    val detailView: TextView = view.findViewById(ViewIds.itemDetail)
    val headerView: View = view.findViewById(ViewIds.itemHeader)

    override fun getAdapter(): ItemClickListener {
        return listener
    }

    /**
     * bindingAdapterPosition is -1 when the holder is no longer bound to an adapter position, so
     * such clicks are ignored.
     */
    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position == -1) return
        // SearchAdapter registers this holder as the icon's click listener, so icon taps are told
        // apart here by view id.
        if (v.id == ViewIds.itemIcon) {
            getAdapter().onActionClick(position)
        } else {
            super.onClick(v)
        }
    }

    /**
     * SearchAdapter implements this interface and gets icon taps by position.
     */
    interface ItemClickListener : ItemViewHolder.ItemCallbacks {
        fun onActionClick(position: Int)
    }
}
