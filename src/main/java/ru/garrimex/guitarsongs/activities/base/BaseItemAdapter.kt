/*
 * Base RecyclerView adapter over a SectionedList. It takes its count and items from the data
 * source and resolves three theme text colours once for subclasses. Click and long-click listeners
 * are attached to a holder only while it is on screen, and clicks are forwarded to the
 * AdapterCallbacks observer. Drag moves and swipes are applied to the data source before the
 * matching notify calls.
 */
package ru.garrimex.guitarsongs.activities.base

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.playlist.DragCallback
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.utils.Localizer

abstract class BaseItemAdapter<VH : ItemViewHolder> (
    context: Context,
    private val dataSource: SectionedList,
    private val observer: AdapterCallbacks
) : RecyclerView.Adapter<VH>(), DragCallback.DragActions, KoinComponent,
    ItemViewHolder.ItemCallbacks {
    /**
     * Injected through Koin on first access; subclasses reach it through getUtils.
     */
    private val localizer by inject<Localizer>()
    protected val colorA: Int
    protected val colorB: Int
    protected val colorC: Int
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        // One TypedValue is reused as scratch space for all three attribute lookups.
        val tv = TypedValue()
        colorA = UiUtils.resolveColorAttr(context.resources, context.theme, tv, R.attr.listItemAccentTextColor)
        colorB = UiUtils.resolveColorAttr(context.resources, context.theme, tv, R.attr.listItemTextColor)
        colorC = UiUtils.resolveColorAttr(context.resources, context.theme, tv, R.attr.listItemSecondaryTextColor)
    }

    override fun getItemCount() = dataSource.getCount()
   /**
    * The overrides delegate to open hooks, so subclasses can extend attach and detach without
    * losing the listener wiring.
    */
   override fun onViewAttachedToWindow(holder: VH) = attachHolder(holder)
    override fun onViewDetachedFromWindow(holder: VH) = detachHolder(holder)
    override fun onBindViewHolder(holder: VH, position: Int) = bindViewHolder(position, holder)
    open fun attachHolder(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // The holder itself is the listener, and detachHolder clears both listeners when the view
        // leaves the window.
        holder.itemView.setOnClickListener(holder)
        holder.itemView.setOnLongClickListener(holder)
    }

    open fun detachHolder(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
    }

    /**
     * Open so a subclass can send click callbacks to a different observer.
     */
    protected open fun getObserver():AdapterCallbacks = observer
    protected fun getInflater():LayoutInflater = inflater
    protected fun getUtils () :Localizer= localizer

    protected abstract fun bindViewHolder(pos:Int, holder:VH)

    override fun onItemClick(adapterPosition: Int) = getObserver().onItemClick(adapterPosition)
    override fun onItemLongClick(v: View, adapterPosition: Int) = getObserver().onItemLongClick(v, adapterPosition)

    // Moves the item one step at a time so the data source keeps its order in sync
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Moving 2 to 5 performs the swaps (2,3), (3,4) and (4,5), then refreshes 4 rows starting
        // at 2.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition)
                dataSource.move(i, i + 1)
            notifyItemRangeChanged(fromPosition, toPosition - fromPosition + 1)
        }
        else {
            // Moving 5 to 2 performs the swaps (5,4), (4,3) and (3,2), then refreshes 4 rows
            // starting at 2.
            for (i in fromPosition downTo toPosition + 1)
                dataSource.move(i, i - 1)
            notifyItemRangeChanged(toPosition, fromPosition - toPosition + 1)
        }
        // Issued after the data source is already reordered, so RecyclerView animates a list that
        // matches the data.
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemSwipe(adapterPosition: Int) {
        // The swiped position goes to the data source's addAll as a one-element list, and then the
        // row is reported as removed.
        dataSource.addAll(listOf(adapterPosition))
        notifyItemRemoved(adapterPosition)
    }

    /**
     * Delegates to the data source, so the result may be null and callers cast it.
     */
    fun getItem(pos: Int) :Any?=dataSource.getItem(pos)

    interface AdapterCallbacks {
        fun onItemClick(adapterPosition: Int)
        fun onItemLongClick(v: View, adapterPosition: Int)
    }

}
