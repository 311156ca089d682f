/*
 * Fills a grid of single-letter cells. Each item in the sectioned list is a Char, shown as text in
 * a TextViewHolder and colored with the base adapter's colorB. Selection and click handling stay
 * in MultiSelectAdapter, and this adapter is passed to each holder as its listener.
 */
package ru.garrimex.guitarsongs.activities.letterlist

import android.content.Context
import android.view.ViewGroup
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.TextViewHolder
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class LetterListAdapter(
    context: Context,
    dataSource: SectionedList,
    observer: MultiSelectAdapter.SelectionListener
) : MultiSelectAdapter(context, dataSource, observer) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        return TextViewHolder(
            getInflater().inflate(LayoutIds.letterListItem, parent, false)!!, this
        )
    }

    override fun bindViewHolder(position: Int, itemHolder: ItemViewHolder) {
        val holder = itemHolder as TextViewHolder
        // Items must be Char values; any other type throws ClassCastException.
        val char = getItem(position) as Char
        holder.titleView.text = char.toString()
        holder.titleView.setTextColor(colorB)
    }

}
