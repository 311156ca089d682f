/*
 * Binds song-and-author rows of a sectioned list into SaListViewHolder views, with a favourite
 * toggle icon and an author line switched on or off by constructor flags. The adapter is also the
 * holder's click listener: icon taps arrive in onIconClick and either feed multi-select or go to
 * the ItemClickListener as onToggleClicked. Row ids come from the song GUID, and an empty entry is
 * drawn as a placeholder message instead of a song.
 */
package ru.garrimex.guitarsongs.activities.salist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.view.isVisible
import ru.garrimex.guitarsongs.AttrIds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder
import ru.garrimex.guitarsongs.activities.base.MultiSelectAdapter
import ru.garrimex.guitarsongs.activities.base.SectionedListAdapter
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.isEmpty
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class SaListAdapter(
    context: Context,
    dataSource: SectionedList,
    private val showToggle: Boolean,
    private val showAuthor: Boolean,
    private val itemObserver: ItemClickListener
): SectionedListAdapter(context, dataSource, itemObserver), SaListViewHolder.ViewHolderClickListener {

    /**
     * Nullable drawables for favourite and non-favourite songs, resolved once from theme
     * attributes in init.
     */
    private val activeIcon: Drawable?

    private val inactiveIcon: Drawable?

    init {
        // One TypedValue is reused for both attribute lookups
        val value = TypedValue()
        activeIcon = UiUtils.resolveDrawableAttr(context, value, AttrIds.activeIcon)
        inactiveIcon = UiUtils.resolveDrawableAttr(context, value, AttrIds.inactiveIcon)
    }

    override fun getObserver(): ItemClickListener = itemObserver

    /**
     * Adds the toggle tap to the selection callbacks; the adapter reports it only outside
     * selection mode.
     */
    interface ItemClickListener: MultiSelectAdapter.SelectionListener {
        fun onToggleClicked(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaListViewHolder {
        val view = getInflater().inflate(LayoutIds.saListItem, parent, false)
        return SaListViewHolder(view, this)
    }

    override fun bindViewHolder(position: Int, itemHolder: ItemViewHolder) {
        val holder = itemHolder as SaListViewHolder

        val item = getItem(position) as SongAuthor
        // An empty entry shows the empty-list title and message in the title and author views and
        // hides the icon and detail; nothing below runs for it.
        if (item.isEmpty()) {
            with(holder.titleView) {
                isVisible = true
                text = getUtils().emptyListTitle()
            }
            with(holder.iconView) { isVisible = false }
            with(holder.authorView) {
                isVisible = true
                text = getUtils().emptyListMessage()
            }
            with(holder.detailView) {
                isVisible = false
            }
            return
        }

        // A non-empty entry must carry a song, or this throws.
        val song = item.getSong()!!
        // Song name
        with (holder.titleView){
            text = song.name
            // System songs are coloured with colorA, all others with colorB.
            setTextColor(if (song.isSystem) colorA else colorB)
        }

        // Author
        with (holder.authorView) {
            if (showAuthor) {
                text = item.getAuthor()?.name
                isVisible = true
            } else isVisible = false
        }

        // Selectable icon
        with (holder.iconView){
            if (showToggle) {
                setImageDrawable(if(song.sed.isFav) activeIcon else inactiveIcon)
                isVisible = true
            } else isVisible = false
            // The holder is the click listener whether or not the icon is visible.
            setOnClickListener(holder)
        }

        // Group title
        with(holder.spacer){isVisible = dataSource.sections.isNotEmpty()}
        // The entry's rating goes to bindSectionLabel for the detail view.
        bindSectionLabel(holder.detailView, item.getRating())
    }

    override fun onIconClick(position: Int) {
        // In selection mode an icon tap is handled like a row tap instead of a favourite toggle.
        if (isSelectionMode) { super.onItemClick(position); return }
        getObserver().onToggleClicked(position)
    }

    /**
     * The stable id is the upper 64 bits of the song GUID.
     */
    override fun getItemId(position: Int) = (getItem(position) as SongAuthor).requireSongGuid().mostSignificantBits


}
