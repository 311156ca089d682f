/*
 * Holds the name, count and spacer views of one folder row, which are looked up once, and returns
 * the callbacks it was built with as its adapter.
 */
package ru.garrimex.guitarsongs.activities.folderlist

import android.view.View
import android.widget.Space
import android.widget.TextView

import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder

class FolderViewHolder(view: View, private val observer: ItemViewHolder.ItemCallbacks)
    : ItemViewHolder(view, observer) {
    val titleView: TextView = view.findViewById(ViewIds.folderName)
    val countView: TextView = view.findViewById(ViewIds.folderCount)
    val spacer: Space = view.findViewById(ViewIds.folderSpacer)

    override fun getAdapter(): ItemViewHolder.ItemCallbacks {
        return observer
    }
}
