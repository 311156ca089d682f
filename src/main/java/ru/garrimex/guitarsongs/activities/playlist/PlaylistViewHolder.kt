/*
 * Holds a playlist row's child views, each looked up once by id, and routes its clicks. A click on
 * the icon goes to ClickListener.onIconClick with the current position; any other click goes to
 * the base holder.
 */
package ru.garrimex.guitarsongs.activities.playlist

import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.ItemViewHolder

class PlaylistViewHolder(
    view: View,
    private val observer: ClickListener
) : ItemViewHolder(view, observer) {
    val titleView: TextView
    val iconView: ImageView
    val subtitleView: TextView
    val durationView: TextView
    val indexView: TextView
    val numberView: TextView
    val badgeView: TextView
    val spacer: Space
    /**
     * Written by the adapter on every bind from its drag mode.
     */
    var selected: Boolean = false

    interface ClickListener: ItemViewHolder.ItemCallbacks {
        fun onIconClick(position: Int)
    }

    init {
        titleView = view.findViewById(ViewIds.title)
        iconView = view.findViewById(ViewIds.icon)
        subtitleView = view.findViewById(ViewIds.subtitle)
        durationView = view.findViewById(ViewIds.duration)
        indexView = view.findViewById(ViewIds.index)
        numberView = view.findViewById(ViewIds.number)
        badgeView = view.findViewById(ViewIds.badge)
        spacer = view.findViewById(ViewIds.spacer)
    }

    override fun getAdapter(): ClickListener = observer

    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        // Drops clicks that arrive while the holder has no adapter position, such as during
        // removal.
        if (position == RecyclerView.NO_POSITION) return
        // This works because the adapter sets this holder as the icon's click listener on each
        // bind.
        if (v.id == ViewIds.icon) {
            getAdapter().onIconClick(position)
        } else {
            super.onClick(v)
        }
    }
}
