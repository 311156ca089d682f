/*
 * Binds language entries from a sectioned list to rows that show the language name and an action
 * button whose label depends on whether the language is removed. Each LangListViewHolder gets this
 * adapter as its listener. An action-button tap therefore travels from the holder to the adapter's
 * onActionClick and on to the observer given to the constructor, while other clicks go through
 * ItemViewHolder.
 */
package ru.garrimex.guitarsongs.activities.langlist

import android.content.Context
import android.view.ViewGroup
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class LangListAdapter(
    context: Context,
    dataSource: SectionedList,
    private val observer: OnItemClickListener
) : MultiSelectAdapter(context, dataSource, observer),
    LangListViewHolder.OnItemClickListener {

    /**
     * The holder gets this adapter as its listener, which is why the adapter implements
     * LangListViewHolder.OnItemClickListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LangListViewHolder {
        return LangListViewHolder(
            getInflater().inflate(LayoutIds.langListItem, parent, false)!!, this
        )
    }

    override fun bindViewHolder(position: Int, holder: ItemViewHolder) {
        holder as LangListViewHolder
        // Every item in the data source must be a GsLanguage; any other type throws
        // ClassCastException here and in getItemId.
        val item = getItem(position) as GsLanguage
        holder.titleView.text = item.name
        holder.actionButton.setText(if (item.isRemoved) ResourceIds.removedLangAction else ResourceIds.activeLangAction)
        // The holder handles the button click itself, so its onClick can tell the button apart
        // from the row by view id.
        holder.actionButton.setOnClickListener(holder)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) as GsLanguage
        // Item ids come from the language id, widened to Long.
        return item.id.toLong()
    }

    override fun onActionClick(position: Int) {
        // Only the row position is passed on; finding the language for it is left to the observer.
        observer.onActionClick(position)
    }

    interface OnItemClickListener : MultiSelectAdapter.SelectionListener {
        fun onActionClick(position: Int)
    }

}
