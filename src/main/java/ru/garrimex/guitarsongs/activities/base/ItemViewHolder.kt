/*
 * Base holder that acts as its own click and long-click listener. It turns its bound adapter
 * position into an ItemCallbacks call and ignores events while it has no position.
 */
package ru.garrimex.guitarsongs.activities.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder(
    view: View, private val adapter: ItemCallbacks?): RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    open fun getAdapter():ItemCallbacks?=adapter

    interface ItemCallbacks {
        fun onItemClick(adapterPosition: Int)
        fun onItemLongClick(v: View, adapterPosition: Int)
    }

    override fun onClick(v: View) {
        val p = bindingAdapterPosition
        // During removal or relayout the position can be NO_POSITION, and then the click is
        // dropped.
        if (p == RecyclerView.NO_POSITION) return
        getAdapter()?.onItemClick(p)
    }

    override fun onLongClick(v: View): Boolean {
        val p = bindingAdapterPosition
        if (p == RecyclerView.NO_POSITION) return false
        getAdapter()?.onItemLongClick(v, p)
        // Returns true to consume the long press, so no ordinary click follows it.
        return true
    }
}
