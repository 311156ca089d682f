/*
 * Turns a sectioned list of song and author search results into list rows, each drawn through a
 * SearchViewHolder, and can add one extra footer row while results are loading. bindViewHolder
 * chooses one of four row shapes: the footer, an empty-result placeholder, a song row or an author
 * row. The holder sends taps on the row icon to onActionClick. That call goes to the
 * SearchListener, or counts as a plain item click while selection mode is on. The footer position
 * is left out of clicks, long clicks and selection, and the hasFooter flag set through
 * setHasFooter changes getItemCount.
 */
package ru.garrimex.guitarsongs.activities.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import ru.garrimex.guitarsongs.AttrIds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.SectionedListAdapter
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.isEmpty
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class SearchAdapter(
    context: Context,
    dataSource: SectionedList,
    private val listener: SearchListener
) : SectionedListAdapter(
    context, dataSource, listener
), SearchViewHolder.ItemClickListener {

    /**
     * Favourite and non-favourite icons are resolved once from theme attributes, so binding a row
     * never resolves them again.
     */
    private val onIcon: Drawable?
    private val offIcon: Drawable?

    init {
        // One TypedValue is reused as scratch space for both attribute lookups.
        val value = TypedValue()
        onIcon = UiUtils.resolveDrawableAttr(context, value, AttrIds.activeIcon)
        offIcon = UiUtils.resolveDrawableAttr(context, value, AttrIds.inactiveIcon)
    }

    /**
     * Returns the listener typed as SearchListener, so onActionClick can reach its extra
     * onActionClick method.
     */
    override fun getObserver(): SearchListener {
        return listener
    }

    /**
     * The row layout is inflated without attaching it to parent, since the list attaches it. The
     * adapter passes itself as the holder's ItemClickListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return SearchViewHolder(
            getInflater().inflate(
                LayoutIds.searchListItem,
                parent,
                false
            ), this
        )
    }

    /**
     * Holders are recycled, so the footer, placeholder and author branches each set the visibility
     * of all five views. Otherwise a row could show views left over from an earlier binding.
     */
    override fun bindViewHolder(position: Int, itemHolder: ItemViewHolder) {
        val holder = itemHolder as SearchViewHolder
        // The row after the last data item is the loading footer
        if (position == dataSource.count) {
            // With 10 data items and the footer on, position 10 lands here and shows only the
            // header view.
            holder.headerView.visibility = View.VISIBLE
            holder.titleView.visibility = View.GONE
            holder.iconView.visibility = View.GONE
            holder.subtitleView.visibility = View.GONE
            holder.detailView.visibility = View.GONE
            return
        }

        // Every data row must hold a SongAuthor, or the cast throws.
        val item = getItem(position) as SongAuthor
        // An empty entry stands for "no results" and shows the empty-result title and subtitle
        // instead of data.
        if (item.isEmpty()) {
            holder.headerView.visibility = View.GONE
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = getUtils().emptyResultTitle()
            holder.iconView.visibility = View.GONE
            holder.subtitleView.visibility = View.VISIBLE
            holder.subtitleView.text = getUtils().emptyResultSubtitle()
            holder.detailView.visibility = View.GONE
            return
        }

        // A non-null song gives a song row; otherwise the entry is drawn as an author row.
        val song = item.getSong()
        // The author is required in both branches, so an entry with no author throws here, even a
        // song entry.
        val author = item.getAuthor()!!

        holder.headerView.visibility = View.GONE
        holder.titleView.visibility = View.VISIBLE
        if (song != null) {
            holder.titleView.text = song.name
            // System songs are drawn in colorA and all other songs in colorB.
            holder.titleView.setTextColor(
                if (song.isSystem)
                    colorA
                else
                    colorB
            )
            holder.subtitleView.text = item.getAuthor()?.name
            holder.subtitleView.visibility = View.VISIBLE
            holder.iconView.visibility = View.VISIBLE
            // The icon shows the song's favourite state, and tapping it is routed to
            // onActionClick.
            holder.iconView.setImageDrawable(if (song.sed.isFav) onIcon else offIcon)
            // The detail view gets a label built from the entry's rating.
            bindSectionLabel(holder.detailView, item.getRating())
        } else {
            holder.titleView.text = author.name
            // System authors use colorC when hidden and colorA otherwise; all other authors use
            // colorB.
            holder.titleView.setTextColor(
                if (author.isSystem)
                    if (author.isHidden) colorC else colorA
                else
                    colorB
            )
            holder.subtitleView.visibility = View.GONE
            holder.iconView.visibility = View.GONE
            holder.detailView.visibility = View.GONE
        }
        // This is set on both song and author rows. In author rows the icon is GONE, so it cannot
        // be tapped.
        holder.iconView.setOnClickListener(holder)
    }

    /**
     * Set by SearchFragment.showLoading. It only changes the count that getItemCount reports.
     */
    private var hasFooter = false
    fun setHasFooter(value: Boolean) {
        hasFooter = value
    }

    /**
     * Footer taps are dropped. In selection mode an icon tap toggles selection like a row tap;
     * otherwise it goes to the listener.
     */
    override fun onActionClick(position: Int) {
        if (position == dataSource.count) return
        if (isSelectionMode) {
            super.onItemClick(position)
        } else {
            getObserver().onActionClick(position)
        }
    }

    /**
     * The placeholder is blocked only in selection mode, so it cannot be selected. Outside
     * selection mode its tap still reaches the base handler.
     */
    override fun onItemClick(position: Int) {
        if (position == dataSource.count) return
        if ((getItem(position) as SongAuthor).isEmpty() && isSelectionMode) return
        super.onItemClick(position)
    }

    /**
     * Long clicks on the footer or on the placeholder never reach the base long-click handling.
     */
    override fun onItemLongClick(view: View, position: Int) {
        if (position == dataSource.count) return
        if ((getItem(position) as SongAuthor).isEmpty()) return
        super.onItemLongClick(view, position)
    }

    /**
     * For example, 10 data rows with the footer on report 11.
     */
    override fun getItemCount(): Int {
        val count = super.getItemCount()
        return if (hasFooter) count + 1 else count
    }

    /**
     * The footer gets id 0. Every other row uses the upper 64 bits of its song GUID, or of its
     * author GUID when there is no song.
     */
    override fun getItemId(position: Int): Long {
        if (hasFooter && position == super.getItemCount()) return 0L
        val item = getItem(position) as SongAuthor
        return (item.getSong()?.guid?.mostSignificantBits
            ?: item.requireAuthorGuid().mostSignificantBits)
    }

    /**
     * Adds the icon action to the selection callbacks; SearchFragment implements it.
     */
    interface SearchListener : MultiSelectAdapter.SelectionListener {
        fun onActionClick(position: Int)
    }

    /**
     * The footer position always reports as not selected.
     */
    override fun isItemSelected(position: Int): Boolean {
        if (position == dataSource.count) return false
        return super.isItemSelected(position)
    }
}
