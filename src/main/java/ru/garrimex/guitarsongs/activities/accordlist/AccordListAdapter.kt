/*
 * Shows accords from a sectioned data source as rows of a multi-select list. onCreateViewHolder
 * inflates the accord row layout into a TextViewHolder tied to this adapter, and bindViewHolder
 * casts the holder back and writes the accord's name into its title.
 */
package ru.garrimex.guitarsongs.activities.accordlist

import android.content.Context
import android.view.ViewGroup
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.TextViewHolder
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.LayoutIds

class AccordListAdapter(
    context: Context,
    dataSource: SectionedList,
    observer: MultiSelectAdapter.SelectionListener
) : MultiSelectAdapter(context, dataSource, observer) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = getInflater().inflate(LayoutIds.accordListItem, parent, false)
        return TextViewHolder(view, this)
    }

    protected fun bindItem(position: Int, holder: TextViewHolder) {
        val item = getItem(position) as Accord
        holder.titleView.text = item.name
    }

    /**
     * Row ids come from the accord's own id widened to Long, and the cast throws if the position
     * holds anything other than an Accord.
     */
    override fun getItemId(position: Int): Long {
        val song = getItem(position) as Accord
        return song.id.toLong()
    }

    override fun bindViewHolder(position: Int, holder: ItemViewHolder) {
        bindItem(position, holder as TextViewHolder)
    }
}
