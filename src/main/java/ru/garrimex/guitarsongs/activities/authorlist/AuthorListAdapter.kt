/*
 * Shows each GsAuthor from the sectioned list as a text row, colouring it by the author's system
 * and hidden flags. It also gives RecyclerView a row id taken from the author's guid.
 */
package ru.garrimex.guitarsongs.activities.authorlist

import android.content.Context
import android.view.ViewGroup
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.SectionedListAdapter
import ru.garrimex.guitarsongs.activities.base.TextViewHolder
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class AuthorListAdapter(
    context: Context,
    dataSource: SectionedList,
    observer: MultiSelectAdapter.SelectionListener
) : SectionedListAdapter(context, dataSource, observer) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = getInflater().inflate(R.layout.author_list_item, parent, false)
        return TextViewHolder(view, this)
    }

    override fun bindViewHolder(adapterPos: Int, itemHolder: ItemViewHolder) {
        val holder = itemHolder as TextViewHolder
        val item = getItem(adapterPos) as GsAuthor
        holder.titleView.text = item.name
        // Non-system authors always use colorB (the plain list text colour). System authors use
        // colorC (secondary) when hidden and colorA (accent) otherwise.
        val col = if (!item.isSystem) colorB else {
            if (item.isHidden) colorC else colorA
        }
        holder.titleView.setTextColor(col)
    }

    override fun getItemId(position: Int): Long {
        val authorId = (getItem(position) as GsAuthor).guid
        // Only the guid's most significant 64 bits become the row id, and a null guid gives id 0.
        return authorId?.mostSignificantBits ?: 0L
    }

}
