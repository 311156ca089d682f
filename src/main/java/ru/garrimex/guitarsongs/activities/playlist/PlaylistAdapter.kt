/*
 * Binds playlist entries (a song with its author, rating and stored number) into
 * PlaylistViewHolder rows of a sectioned list, with a drag mode switched by the owning screen. The
 * three themed icons are resolved once, at construction. In drag mode the row icon shows a drag
 * handle, and touching it asks the DragListener to start a drag. Otherwise the icon shows the
 * favourite state, and tapping it reaches the ItemObserver, or toggles selection while selection
 * mode is on.
 */
package ru.garrimex.guitarsongs.activities.playlist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.AttrIds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.SectionedListAdapter
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class PlaylistAdapter(
    context: Context,
    dataSource: SectionedList,
    private val observer: ItemObserver,
    private val dragListener: DragListener,
) : SectionedListAdapter(context, dataSource, observer), PlaylistViewHolder.ClickListener {
    /**
     * Read on every bind and on every icon touch. Changing it does not rebind rows; the caller
     * must notify the adapter, which the fragment does with notifyDataSetChanged.
     */
    var dragMode: Boolean = false

    override fun getObserver(): ItemObserver = observer

    private val activeIcon: Drawable?
    private val inactiveIcon: Drawable?
    private val dragIcon: Drawable?

    interface DragListener {
        fun startDrag(viewHolder: RecyclerView.ViewHolder)
    }

    interface ItemObserver : MultiSelectAdapter.SelectionListener {
        fun onIconClick(position: Int)
    }

    init {
        // One TypedValue is reused as scratch space for all three attribute lookups.
        val v = TypedValue()
        activeIcon = UiUtils.resolveDrawableAttr(context, v, AttrIds.activeIcon)
        inactiveIcon = UiUtils.resolveDrawableAttr(context, v, AttrIds.inactiveIcon)
        dragIcon = UiUtils.resolveDrawableAttr(context, v, AttrIds.dragIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val itemView = getInflater().inflate(LayoutIds.playlistItem, parent, false)
        val result = PlaylistViewHolder(itemView, this)
        // Set once per holder, not on each bind, because onTouchDrag reads dragMode when the event
        // arrives.
        result.iconView.setOnTouchListener { _, event -> onTouchDrag(this, result, event) }
        return result
    }

    companion object {
        private fun onTouchDrag(adapter: PlaylistAdapter, holder: PlaylistViewHolder, event: MotionEvent): Boolean {
            val action = event.actionMasked
            // Fires on both press and release. Returning false leaves the event to the view's
            // normal handling, so the icon's click listener still runs.
            if (adapter.dragMode && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP))
                adapter.dragListener.startDrag(holder)
            return false
        }
    }

    override fun bindViewHolder(position: Int, holder: ItemViewHolder) {
        bindItem(position, holder as PlaylistViewHolder)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) as Playlist
        // Uses only the upper 64 bits of the song GUID as the stable item id.
        return item.requireSongGuid().mostSignificantBits
    }

    private fun bindItem(position: Int, holder: PlaylistViewHolder) {
        val playlistItem = getItem(position) as Playlist
        // Every entry must have a song; a null song throws here.
        val song = playlistItem.getSong()!!
        holder.selected = dragMode
        holder.titleView.text = song.name
        holder.titleView.setTextColor(if (song.isSystem) colorA else colorB)
        // A missing author shows the literal text ERROR.
        holder.subtitleView.text = playlistItem.getAuthor()?.name ?: "ERROR"
        holder.subtitleView.visibility = View.VISIBLE
        holder.iconView.visibility = View.VISIBLE
        holder.iconView.setImageDrawable(if (song.sed.isFav) activeIcon else inactiveIcon)
        holder.iconView.visibility = View.VISIBLE
        // This later assignment decides the visible icon: the drag handle in drag mode, otherwise
        // the favourite state.
        holder.iconView.setImageDrawable(if (dragMode) dragIcon else if (song.sed.isFav) activeIcon else inactiveIcon)
        holder.iconView.setOnClickListener(holder)
        // The spacer is shown only when the list has at least one section.
        holder.spacer.visibility = if (dataSource.sections.isEmpty()) View.GONE else View.VISIBLE

        if (dragMode) {
            // itemNumber is the 1-based row position. With position 2 and a stored number of 5,
            // the row shows index 5, number 3 and the badge. With a stored number of 3, the number
            // text is blank and the badge is hidden.
            val itemNumber = position + 1
            holder.durationView.visibility = View.INVISIBLE
            holder.indexView.text = playlistItem.getNum().toString()
            if (playlistItem.getNum() == itemNumber) {
                holder.numberView.text = ""
                holder.numberView.visibility = View.VISIBLE
                holder.badgeView.visibility = View.GONE
            } else {
                holder.numberView.text = (itemNumber).toString()
                holder.numberView.visibility = View.VISIBLE
                holder.badgeView.visibility = View.VISIBLE
            }
            holder.indexView.visibility = View.VISIBLE
        } else {
            // Outside drag mode, the duration slot shows the rating through bindSectionLabel, and
            // all numbering views are hidden.
            bindSectionLabel(holder.durationView, playlistItem.getRating())
            holder.indexView.visibility = View.GONE
            holder.numberView.visibility = View.GONE
            holder.badgeView.visibility = View.GONE
        }
    }

    override fun onIconClick(position: Int) {
        // During multi-selection, an icon tap is handled as an ordinary row click by the base
        // adapter instead of reaching the observer.
        if (isSelectionMode)
            super.onItemClick(position)
        else
            observer.onIconClick(position)
    }
}
