/*
 * Holds the views of one song list row and routes taps: icon taps go to the adapter's onIconClick
 * with the row position, and all others go to the base handling.
 */
package ru.garrimex.guitarsongs.activities.salist

import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder

class SaListViewHolder(
    view: View,
    private val observer: ViewHolderClickListener
): ItemViewHolder(view, observer) {

    val titleView: TextView = view.findViewById(ViewIds.title)

    val iconView: ImageView = view.findViewById(ViewIds.icon)

    val authorView: TextView = view.findViewById(ViewIds.author)

    val detailView: TextView = view.findViewById(ViewIds.detail)

    val spacer: Space = view.findViewById(ViewIds.spacer)

    override fun getAdapter(): ViewHolderClickListener = observer
    interface ViewHolderClickListener: ItemViewHolder.ItemCallbacks {
        fun onIconClick(position: Int)
    }

    /**
     * Taps are dropped when the holder has no adapter position, such as during removal; the icon
     * check comes first, so an icon tap never also counts as a row tap.
     */
    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        if (v.id == ViewIds.icon) { getAdapter().onIconClick(position); return }
        super.onClick(v)
    }
}
