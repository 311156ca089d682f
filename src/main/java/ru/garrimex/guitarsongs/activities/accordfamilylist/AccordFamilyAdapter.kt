/*
 * Binds each accord family name as a selectable text row in a multi-select list. The adapter reads
 * its rows from the SectionedList it is given and reports selection changes to the listener it is
 * given. Row ids come from the name text.
 */
package ru.garrimex.guitarsongs.activities.accordfamilylist

import android.content.Context
import android.view.ViewGroup
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.TextViewHolder
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

internal class AccordFamilyAdapter(
    context: Context,
    dataSource: SectionedList,
    observer: MultiSelectAdapter.SelectionListener
) : MultiSelectAdapter(context, dataSource, observer) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = getInflater().inflate(LayoutIds.accordFamilyItem, parent, false)
        return TextViewHolder(view, this)
    }

    protected fun bindName(position: Int, holder: TextViewHolder) {
        holder.titleView.text = getItem(position) as String
    }

    /**
     * The id depends only on the name string, so one family name keeps the same id across rebinds.
     * Every item is cast to String, so any other item type throws here.
     */
    override fun getItemId(position: Int): Long {
        val name = getItem(position) as String
        return name.hashCode().toLong()
    }

    override fun bindViewHolder(position: Int, holder: ItemViewHolder) {
        bindName(position, holder as TextViewHolder)
    }
}
