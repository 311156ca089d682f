/*
 * Holds the title and action-button views of a language row and routes its clicks. A tap on the
 * action button goes to the observer's onActionClick, and any other click goes to the base
 * ItemViewHolder handling.
 */
package ru.garrimex.guitarsongs.activities.langlist

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder

class LangListViewHolder(
    view: View,
    private val observer: OnItemClickListener
) : ItemViewHolder(view, observer) {

    val titleView: TextView = view.findViewById(ViewIds.langTitle)
    val actionButton: Button = view.findViewById(ViewIds.langActionButton)

    override fun onClick(v: View) {
        // bindingAdapterPosition is NO_POSITION while the holder is detached or its data is
        // waiting for a layout pass, so such clicks are dropped instead of reporting an invalid
        // index.
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        if (v.id == ViewIds.langActionButton) observer.onActionClick(position) else super.onClick(v)
    }

    interface OnItemClickListener : ItemViewHolder.ItemCallbacks {
        fun onActionClick(position: Int)
    }

}
