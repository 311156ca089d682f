/*
 * A list adapter that adds multi-selection on top of BaseItemAdapter. Selection is stored as item
 * ids, so every row sharing an id is selected and redrawn together, and selected positions are
 * found by scanning all rows. removeAt switches selection mode on and toggles one row. In that
 * mode onItemClick toggles rows and reports the selected positions to the SelectionListener.
 * setRefreshing clears the selection and leaves the mode.
 */
package ru.garrimex.guitarsongs.activities.base

import android.content.Context
import android.view.View
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdapterView

abstract class MultiSelectAdapter(context: Context, dataSource: SectionedList, private val multiSelectObserver: SelectionListener)
: BaseItemAdapter<ItemViewHolder>(context, dataSource, multiSelectObserver), AdapterView {
    /**
     * Keyed by getItemId rather than by position.
     */
    private val selectedIds = hashSetOf<Long>()
    var isSelectionMode = false
        private set

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        onBindViewHolder2(holder, position)
    }

    open fun onBindViewHolder2(holder: ItemViewHolder, position: Int){
        // isActivated is set before the base binding so activated-state drawables show the
        // selection.
        holder.itemView.isActivated = isItemSelected(position)
        super.onBindViewHolder(holder, position)
    }

    protected open fun isItemSelected(position: Int): Boolean{
        val id = getItemId(position)
        return selectedIds.contains(id)
    }

    override fun onItemLongClick(view: View, position: Int){
        if(isSelectionMode || !isItemSelectable(position)) return
        super.onItemLongClick(view, position)
    }

    /**
     * Scans every position, so the cost grows with itemCount.
     */
    override fun getItems(): List<Int> {
        return (0 until itemCount).filter{isItemSelected(it)}
    }

    open fun isItemSelectable(position: Int): Boolean = true

    override fun onItemClick(position: Int){
        if(!isSelectionMode){
            super.onItemClick(position)
            return
        }
        if(!isItemSelectable(position)) return

        // If positions 2 and 5 both have id 7, tapping 2 toggles id 7 and both rows are rebound.
        val id = getItemId(position)
        if(selectedIds.contains(id)){
            selectedIds.remove(id)
        }
        else{
            selectedIds.add(id)
        }
        val positions = (0 until itemCount).filter{
            getItemId(it) == id
        }
        positions.forEach{
            notifyItemChanged(it)
        }
        multiSelectObserver.onSelectionChanged(getItems())
    }

    override fun removeAt(position: Int) {
        if(isSelectionMode) return
        // The flag is set before onItemClick so the click takes the selection branch.
        isSelectionMode = true
        onItemClick(position)
    }

    override fun setRefreshing(value: Boolean){
        // Positions are captured before clearing, so when value is true the formerly selected rows
        // can be rebound.
        val list = getItems()
        selectedIds.clear()
        if(value){
            list.forEach{
                notifyItemChanged(it)
            }
        }
        isSelectionMode = false
    }
    interface SelectionListener : BaseItemAdapter.AdapterCallbacks{
        fun onSelectionChanged(positions: List<Int>)
    }
}
