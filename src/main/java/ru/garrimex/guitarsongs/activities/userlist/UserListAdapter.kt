/*
 * Binds each Sender of the sectioned list to a row that shows the user's name and song count. Rows
 * are inflated from the user item layout, and the two text views are found once per holder.
 * Selection handling is left to MultiSelectAdapter, which receives the observer, and each holder
 * gets this adapter as its item callbacks.
 */
package ru.garrimex.guitarsongs.activities.userlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

/**
 * Rows of Sender items: the user name and the user's song count.
 */
internal class UserListAdapter(
    context: Context,
    dataSource: SectionedList,
    observer: MultiSelectAdapter.SelectionListener
) : MultiSelectAdapter(context, dataSource, observer) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = getInflater().inflate(LayoutIds.item_user, parent, false)
        // The adapter itself is handed to every holder as its ItemCallbacks, so row events come
        // back to MultiSelectAdapter.
        return ViewHolder(view, this)
    }

    override fun bindViewHolder(pos: Int, holder: ItemViewHolder) {
        // The cast assumes the item at pos is a Sender; any other item type throws
        // ClassCastException here.
        val item = getItem(pos) as Sender
        // This smart-casts the holder; it holds because onCreateViewHolder only builds this
        // adapter's ViewHolder.
        holder as ViewHolder
        holder.nameView.text = item.getName()
        holder.countView.text = item.getSongsCount().toString()
    }

    class ViewHolder(view: View, callbacks: ItemViewHolder.ItemCallbacks) : ItemViewHolder(view, callbacks) {
        /**
         * Both views are looked up once, when the holder is made, so binding a row does no view
         * search.
         */
        val nameView: TextView = view.findViewById(ViewIds.user_name)
        val countView: TextView = view.findViewById(ViewIds.user_songs_count)
    }
}
